package com.pelvara.lib.sdk.utils;

import com.pelvara.lib.sdk.log.PelvaraLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Runs a fixed shell command and collects its output lines.
 */
public class ExecShell {

    private static final String TAG = ExecShell.class.getName();

    public enum SHELL_CMD {
        /** finds the su binary: its path is printed only where one exists */
        check_su_binary(new String[]{"/system/xbin/which", "su"});

        final String[] command;

        SHELL_CMD(String[] command) {
            this.command = command;
        }
    }

    /**
     * The command's output lines, or null when it printed nothing or could not be run.
     */
    public ArrayList<String> executeCommand(SHELL_CMD shellCmd) {
        ArrayList<String> fullResponse = new ArrayList<>();
        Process process;
        try {
            process = Runtime.getRuntime().exec(shellCmd.command);
        } catch (Exception e) {
            return null;
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = in.readLine()) != null) {
                PelvaraLog.debug(TAG, "--> Line received: " + line);
                fullResponse.add(line);
            }
        } catch (IOException e) {
            PelvaraLog.logException(e);
        } finally {
            process.destroy();
        }
        PelvaraLog.debug(TAG, "--> Full response was: " + fullResponse);
        return fullResponse.isEmpty() ? null : fullResponse;
    }
}
