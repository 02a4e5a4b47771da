package android.content.pm;

/**
 * Stand-in for the platform's hidden install callback (an AIDL interface of the system image,
 * absent from the SDK classes this project compiles and tests against). Only what the code uses:
 * the callback method and the Stub that implementations extend.
 */
public interface IPackageInstallObserver {

    void packageInstalled(String packageName, int returnCode);

    abstract class Stub implements IPackageInstallObserver {
    }
}
