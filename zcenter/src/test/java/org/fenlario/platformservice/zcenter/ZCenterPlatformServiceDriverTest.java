/*
 * Tests two static helpers of ZCenterPlatformServiceDriver and its install path:
 * buildInstallScript, which turns a language into a shell script, and parseVersion, which takes
 * the version from command output. The install test subclasses the driver so that runSshOrFail
 * only records the command it is given. No host or ssh session is needed. Each nested class groups
 * the cases of one helper.
 */
package org.fenlario.platformservice.zcenter;

import static org.fenlario.platformservice.zcenter.ZCenterPlatformServiceDriver.buildInstallScript;
import static org.fenlario.platformservice.zcenter.ZCenterPlatformServiceDriver.parseVersion;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.fenlario.header.errorcode.OperationFailureException;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

class ZCenterPlatformServiceDriverTest {
    @Nested
    class InstallScript {
        @Test
        void chineseOrNoLanguageGivesTheInstallerNoLanguageArgument() {
            assertFalse(buildInstallScript("zh_CN").contains("-I"));
            // This equality shows that a null language gives the same script as zh_CN, so both run
            // the installer without -I.
            assertEquals(buildInstallScript("zh_CN"), buildInstallScript(null));
        }

        @Test
        void englishIsPassedToTheInstaller() {
            // The expected text also fixes where the argument goes: after the quoted installer
            // variable and before the redirect to the quoted log variable.
            assertTrue(buildInstallScript("en_US").contains("\"$installer\" -I en_US > \"$log\""));
        }

        @Test
        void anyOtherLanguageIsRefusedBeforeItReachesTheShell() {
            assertThrows(IllegalArgumentException.class, () -> buildInstallScript("fr_FR"));
            // The refusal happens while the script is built. It covers both an unsupported
            // language and a value that carries a second command after a semicolon.
            assertThrows(IllegalArgumentException.class, () -> buildInstallScript("en_US; reboot"));
        }

        @Test
        void installWithoutLanguageRunsTheChineseScript() {
            List<String> commands = new ArrayList<>();
            // The override records each command in call order instead of connecting, so `commands`
            // shows exactly what install would run on the management IP.
            new ZCenterPlatformServiceDriver() {
                @Override
                protected void runSshOrFail(String managementIp, String command, int timeoutSeconds, String action) {
                    commands.add(command);
                }
            }.install("192.0.2.10");
            // A list of exactly one entry proves that install ran a single command, the Chinese
            // script.
            assertEquals(List.of(buildInstallScript("zh_CN")), commands);
        }
    }

    @Nested
    class Version {
        @Test
        void isTheTokenOfTheFirstVersionLine() {
            // The cmp-ctl line has no label and is skipped. The first labelled line gives 5.1.0
            // with its surrounding spaces trimmed, and the later Version: 9.9 is ignored.
            assertEquals("5.1.0", parseVersion("cmp-ctl\n  Version:  5.1.0  \nVersion: 9.9\n"));
        }

        @Test
        void emptyOrVersionlessOutputIsAnError() {
            // Leading spaces before the label are accepted in the first test, but AppVersion shows
            // that any other text before the label makes the output count as versionless.
            for (String output : new String[]{null, "  \n", "build 5.1.0", "AppVersion: 5.1.0"}) {
                // String.valueOf(output) is the assertion message, so a failure names the input
                // that caused it, including "null".
                assertThrows(OperationFailureException.class, () -> parseVersion(output), String.valueOf(output));
            }
        }
    }
}
