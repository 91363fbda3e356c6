package unnamed;

/**
 * Stand-in for OPPO Push's CommandMessage (renamed; the OPPO SDK is served by no registry): a command of the push
 * service.
 */
public class OppoCommandMessage {
}
