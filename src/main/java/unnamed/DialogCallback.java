package unnamed;

/**
 * The answer to a confirm dialog (DialogUtil).
 */
public interface DialogCallback {

    void onConfirm();

    void onCancel();
}
