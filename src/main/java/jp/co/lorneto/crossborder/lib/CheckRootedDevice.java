/*
 * Reports the device as rooted when three things hold: a "su" process starts, it accepts shell
 * commands on its standard input that write a file under /data, and it exits with status 0.
 * isSucceedExecSu stores the process in the shared field, and isSucceedWriteRestrictedArea then
 * drives it. isRootedDevice destroys the process once the answer is known.
 */
package jp.co.lorneto.crossborder.lib;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * isSucceedExecSu starts "su" as process, which isSucceedWriteRestrictedArea then tests; finalize()
 * ends it as a fallback.
 */
public class CheckRootedDevice {
    /**
     * Only isSucceedExecSu sets this field, and destroy never clears it back to null.
     */
    protected Process process = null;

    @Override
    protected void finalize() throws Throwable {
        destroy();
        super.finalize();
    }

    protected void destroy() {
        if (process != null) {
            process.destroy();
        }
    }

    public boolean isRootedDevice() {
        boolean rooted = isSucceedExecSu();

        destroy();
        return rooted;
    }

    public boolean isSucceedExecSu() {
        boolean result = false;
        try {
            // If su cannot be started, e.g. the binary is absent, exec throws IOException and the
            // check reports false.
            process = Runtime.getRuntime().exec("su");
        } catch (IOException e) {
            AppUtil.log("roottest", "exec su IOException");
            return result;
        }
        result = isSucceedWriteRestrictedArea();
        return result;
    }

    public boolean isSucceedWriteRestrictedArea() {
        //Test for root権限 by check write restricted area.
        boolean result = false;
        DataOutputStream os = null;

        // Without an earlier isSucceedExecSu the field is null, so the result stays false.
        if (process == null) {
            AppUtil.log("roottest", "process is null");
        } else {
            os = new DataOutputStream(process.getOutputStream());
            try {
                os.write("echo 'Do I have root?' > /data/.RootCheck.txt\n".getBytes());
                // exit ends the shell so that waitFor below can return. The shell's exit status,
                // which follows the last command run, decides the result.
                os.write("exit\n".getBytes());
                os.flush();
            } catch (IOException e) {
                AppUtil.log("roottest", "writeBytes IOException");
                return result;
            }

            try {
                process.waitFor();

                if (process.exitValue() == 0) {
                    result = true;
                    AppUtil.log("roottest", "exitValue Success");
                } else {
                    result = false;
                    AppUtil.log("roottest", "exitValue fail");
                }
            } catch (InterruptedException e) {
                // An interrupted wait leaves the result false.
                AppUtil.log("roottest", "waitFor IOException");
            }
        }

        return result;
    }
}
