/*
 * Plays MIDI resources through two Player slots in static arrays, each tagged with the sound id it
 * holds, or -1 when empty. play loads a sound into a slot without starting it, and setTrack picks
 * the request and its loop flag. update does the starting and stopping, so nothing is heard until
 * update runs. currentIndex carries the request between them, and -1 means none.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundPlayer {

    private static Player[] players;
    private static int[] playerIds;
    private static int currentIndex;
    private static boolean looping = false;

    /**
     * Resets the static slots for every user of the class; loading sound 0 and then closing it
     * leaves both slots empty.
     */
    public SoundPlayer() {
        players = new Player[2];
        playerIds = new int[2];

        for (int i = 0; i < playerIds.length; ++i) {
            playerIds[i] = -1;
        }

        currentIndex = -1;
        play(0);
        closePlayer(0);
    }
    /**
     * Advances only on eviction and wraps after the last slot.
     */
    private static int nextSlot = 0;

    /**
     * Returns the slot holding sound: a loaded one is reused, else the first empty slot is taken,
     * else a slot is evicted. Returns -1 on failure.
     */
    public final int play(int sound) {
        int index = -1;

        for (int i = 0; i < playerIds.length; ++i) {
            if (playerIds[i] == sound) {
                return i;
            }
        }

        for (int i = 0; i < playerIds.length && index == -1; ++i) {
            if (playerIds[i] == -1) {
                index = i;
            }
        }

        if (index == -1) {
            try {
                // When no slot is free the sound in slot nextSlot is evicted, rotating over the
                // slots.
                closePlayer(playerIds[nextSlot]);
                // With slots holding 1 and 2 and nextSlot 0, play(3) closes sound 1, loads 3 into
                // slot 0 and sets nextSlot to 1.
                index = nextSlot;
                ++nextSlot;
                if (nextSlot == players.length) {
                    nextSlot = 0;
                }
            } catch (Exception ex) {
                System.out.println("no se cargo el sonido: " + sound);
                return -1;
            }
        }

        try {
            String midi;
            // Ids 0 to 5 map to resources at the classpath root.
            switch (sound) {
                case 0: {
                    midi = "smm";
                    break;
                }
                case 1: {
                    midi = "sst";
                    break;
                }
                case 2: {
                    midi = "spw";
                    break;
                }
                case 3: {
                    midi = "spl";
                    break;
                }
                case 4: {
                    midi = "sfl";
                    break;
                }
                case 5: {
                    midi = "str";
                    break;
                }
                default: {
                    midi = null;
                }
            }

            InputStream stream;
            stream = getClass().getResourceAsStream("/" + midi);
            players[index] = Manager.createPlayer(stream, "audio/midi");
            playerIds[index] = sound;
            return index;
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Closes the first slot tagged with sound and marks it empty. A tagged slot with no player
     * keeps its tag, and a MediaException from stop is printed and leaves that slot loaded.
     */
    private static void closePlayer(int sound) {
        try {
            for (int i = 0; i < playerIds.length; ++i) {
                if (playerIds[i] == sound) {
                    if (players[i] == null) {
                        return;
                    }
                    if (players[i].getState() == Player.STARTED) {
                        players[i].stop();
                    }
                    players[i].close();
                    players[i] = null;
                    playerIds[i] = -1;
                    return;
                }
            }
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With currentIndex cleared, update starts nothing until setTrack runs again.
     */
    public final void stopAll() {
        for (int i = 0; i < playerIds.length; ++i) {
            if (playerIds[i] != -1) {
                closePlayer(playerIds[i]);
            }
        }

        currentIndex = -1;
        System.gc();
    }

    /**
     * Does nothing while Main.GameCanvas.soundEnabled is false. If loading fails, play returns -1,
     * which leaves no request.
     */
    public final void setTrack(int sound, boolean loop) {
        if (!Main.GameCanvas.soundEnabled) {
            return;
        }

        boolean alreadyOpen = false;
        int playerIndex = 0;
        SoundPlayer.looping = loop;

        for (int index = 0; index < playerIds.length && !alreadyOpen; ++index) {
            if (playerIds[index] == sound) {
                alreadyOpen = true;
                playerIndex = index;
            }
        }

        if (!alreadyOpen) {
            playerIndex = play(sound);
        }

        currentIndex = playerIndex;
    }

    /**
     * Started players are stopped and deallocated but stay loaded under their tag, so play finds
     * them again; empty slots lose their tag.
     */
    public static void releaseAll() {
        for (int i = 0; i < players.length; ++i) {
            if (players[i] != null) {
                try {
                    if (players[i].getState() == Player.STARTED) {
                        players[i].stop();
                        players[i].deallocate();
                        players[i].deallocate();
                    }
                } catch (MediaException ex) {
                    ex.printStackTrace();
                }
            } else {
                playerIds[i] = -1;
            }
        }

        currentIndex = -1;
    }

    /**
     * With no request, prefetched players are deallocated. With one, every started player is
     * stopped except, when looping, the requested one.
     */
    public static void update() {
        try {
            if (currentIndex == -1) {
                int i;
                for (i = 0; i < players.length; ++i) {
                    if (players[i] != null && players[i].getState() == Player.PREFETCHED) {
                        players[i].deallocate();
                    }
                }

                return;
            }

            for (int i = 0; i < players.length; ++i) {
                if (players[i] != null) {
                    try {
                        if (players[i].getState() == Player.STARTED) {
                            if (!looping || (looping && i != currentIndex)) {
                                players[i].stop();
                                players[i].deallocate();
                                players[i].deallocate();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // Looping keeps currentIndex set and starts the player again on any update that finds
            // it not started, for example after it has reached its end.
            if (looping && players[currentIndex].getState() != Player.STARTED) {
                players[currentIndex].start();
            } else if (!looping) {
                if (players[currentIndex].getState() == Player.STARTED) {
                    players[currentIndex].stop();
                    players[currentIndex].deallocate();
                    players[currentIndex].deallocate();
                }

                players[currentIndex].start();
                currentIndex = -1;
            }
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
    }
}
