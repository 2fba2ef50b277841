package com.telnenor.mobile.sdk.hack;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Checked reflection on classes of the system or of plugins: each lookup that fails is reported
 * to the assertion failure handler (which may collect it), or thrown when there is none.
 */
public class Hack {
    private static AssertionFailureHandler sFailureHandler;

    /** Gets the failed lookups; true when the failure was taken care of. */
    public interface AssertionFailureHandler {
        boolean onAssertionFailure(HackDeclaration.HackAssertionException e);
    }

    /** Base of the classes that declare hacks. */
    public abstract static class HackDeclaration {
        /** A lookup that failed: a class, field, method or constructor that is not there. */
        public static class HackAssertionException extends RuntimeException {
            public HackAssertionException(String message) {
                super(message);
            }

            public HackAssertionException(Throwable cause) {
                super(cause.toString(), cause);
            }
        }
    }

    public static void setAssertionFailureHandler(AssertionFailureHandler handler) {
        sFailureHandler = handler;
    }

    static void fail(HackDeclaration.HackAssertionException e) {
        AssertionFailureHandler handler = sFailureHandler;
        if (handler == null || !handler.onAssertionFailure(e)) {
            throw e;
        }
    }

    /** The class of this name in the class loader; a failure is reported. */
    public static <T> HackedClass<T> into(ClassLoader loader, String name) {
        try {
            @SuppressWarnings("unchecked")
            Class<T> clazz = (Class<T>) Class.forName(name, false,
                    loader != null ? loader : Hack.class.getClassLoader());
            return new HackedClass<T>(clazz);
        } catch (ClassNotFoundException e) {
            fail(new HackDeclaration.HackAssertionException(e));
            return new HackedClass<T>(null);
        }
    }

    /** The class of this name in the app's class loader. */
    public static <T> HackedClass<T> into(String name) {
        return into(Hack.class.getClassLoader(), name);
    }

    /** A class looked up by name; null inside when the lookup failed. */
    public static class HackedClass<C> {
        private final Class<C> clazz;

        HackedClass(Class<C> clazz) {
            this.clazz = clazz;
        }

        /** The declared field of this name; a failure is reported. */
        public Field field(String name) {
            if (clazz == null) {
                return null;
            }
            try {
                Field f = clazz.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (Exception e) {
                fail(new HackDeclaration.HackAssertionException(e));
                return null;
            }
        }

        /** The declared method of this name and parameters; a failure is reported. */
        public Method method(String name, Class<?>... types) {
            if (clazz == null) {
                return null;
            }
            try {
                Method m = clazz.getDeclaredMethod(name, types);
                m.setAccessible(true);
                return m;
            } catch (Exception e) {
                fail(new HackDeclaration.HackAssertionException(e));
                return null;
            }
        }

        /** The constructor of these parameters; a failure is reported. */
        public HackedConstructor constructor(Class<?>... types) {
            if (clazz == null) {
                fail(new HackDeclaration.HackAssertionException("no class for constructor"));
                return new HackedConstructor(null);
            }
            try {
                Constructor<C> c = clazz.getDeclaredConstructor(types);
                c.setAccessible(true);
                return new HackedConstructor(c);
            } catch (Exception e) {
                fail(new HackDeclaration.HackAssertionException(e));
                return new HackedConstructor(null);
            }
        }
    }

    /** A constructor looked up; getInstance makes an object with it. */
    public static class HackedConstructor {
        private final Constructor<?> constructor;

        HackedConstructor(Constructor<?> constructor) {
            this.constructor = constructor;
        }

        public Object getInstance(Object... args) {
            if (constructor == null) {
                throw new HackDeclaration.HackAssertionException("constructor not found");
            }
            try {
                return constructor.newInstance(args);
            } catch (Exception e) {
                throw new HackDeclaration.HackAssertionException(e);
            }
        }
    }
}
