package android.os;

/**
 * Test class path only. RxJava 1 asks the JVM's system class loader for android.os.Build$VERSION,
 * where the uninstrumented android-all copy cannot initialise outside Robolectric's sandbox; this
 * plain one answers 0 there ("not Android"), as Android's stub jar would. Robolectric's sandbox still
 * loads the real class from android-all.
 */
public class Build {
    public static class VERSION {
        public static final int SDK_INT = 0;
    }
}
