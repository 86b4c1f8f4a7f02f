package Main;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;

/**
 * Runs each test method on a phone of its own: a new class loader holding MicroEmulator and the
 * game, started as the README's headless command starts it, with empty record stores. The test
 * class is loaded again in that class loader, so its code reaches the game that this phone runs.
 */
public final class OnPhone extends BlockJUnit4ClassRunner {

    public OnPhone(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Statement methodInvoker(final FrameworkMethod method, Object unused) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                URL[] path = {where(GameMidlet.class), where(OnPhone.class), where(org.microemu.app.Headless.class),
                        where(org.junit.Assert.class), where(org.hamcrest.Matcher.class)};
                // The parent is the system loader's parent, so nothing on the test class path
                // leaks in, and each phone starts with fresh static fields.
                ClassLoader phone = new URLClassLoader(path, ClassLoader.getSystemClassLoader().getParent());
                phone.loadClass("org.microemu.app.Headless").getMethod("main", String[].class).invoke(null,
                        (Object) new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "Main.GameMidlet"});
                try {
                    Class<?> test = phone.loadClass(getTestClass().getName());
                    test.getMethod(method.getName()).invoke(test.newInstance());
                } catch (InvocationTargetException e) {
                    // Unwraps the reflective call, so JUnit reports the test's own failure.
                    throw e.getCause();
                } finally {
                    // Phone is looked up in the phone's class loader, so quit stops this phone's
                    // game loop, even after a failure.
                    Method quit = phone.loadClass(Phone.class.getName()).getDeclaredMethod("quit");
                    quit.setAccessible(true);
                    quit.invoke(null);
                }
            }
        };
    }

    private static URL where(Class<?> type) {
        // The jar or directory that holds the class.
        return type.getProtectionDomain().getCodeSource().getLocation();
    }
}
