package unnamed;

import java.util.List;

/**
 * Stand-in for Xiaomi MiPush's MiPushCommandMessage (renamed; the MiPush SDK is served by no registry): the result of
 * one command to the push service (register, set-alias...), 0 for success, with its arguments.
 */
public class MiCommandResult {

    private final String command;
    private final List<String> arguments;
    private final long resultCode;

    public MiCommandResult(String command, List<String> arguments, long resultCode) {
        this.command = command;
        this.arguments = arguments;
        this.resultCode = resultCode;
    }

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return arguments;
    }

    public long getResultCode() {
        return resultCode;
    }
}
