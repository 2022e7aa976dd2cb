package com.priretra.ADMTienda;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.fenrelor.device.SdkImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The runner: starts MainActivity under Robolectric and sends each line of the file that -Dcalls names,
 * {@code <feature> <action> <JSON array>}, through Cordova's bridge as the page's JavaScript does. Prints
 * {@code RESULT <status> <message>} for each plugin result and {@code JS <statement>} for each statement a
 * plugin sends to the page. Run with {@code mvn -q test -Dtest=AppRun -Dcalls=<file>}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void run() throws Exception {
        installEcLineService();
        PageBridge app = PageBridge.start();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            String[] call = line.trim().split("\\s+", 3);
            if (call.length < 2 || call[0].startsWith("#")) {
                continue;
            }
            System.out.println("CALL " + line.trim());
            for (String answer : app.call(call[0], call[1], call.length > 2 ? call[2] : "[]")) {
                System.out.println(answer);
            }
        }
    }

    /**
     * ecLine's host: with -DecLine.device=<file> set, the terminal's service app com.posin.device is installed,
     * its code being the folder that holds the stand-in SdkImpl, which writes to that file.
     */
    public static void installEcLineService() throws Exception {
        if (System.getProperty("ecLine.device") == null) {
            return;
        }
        PackageInfo service = new PackageInfo();
        service.packageName = "com.posin.device";
        service.applicationInfo = new ApplicationInfo();
        service.applicationInfo.packageName = service.packageName;
        String code = SdkImpl.class.getName().replace('.', '/') + ".class";
        String path = new File(AppRun.class.getClassLoader().getResource(code).toURI()).getPath();
        service.applicationInfo.sourceDir = path.substring(0, path.length() - code.length());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(service);
    }
}
