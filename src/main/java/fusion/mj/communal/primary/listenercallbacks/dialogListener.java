/*
 * Three-method callback for a dialog's confirm, cancel and dismiss events.
 */
package fusion.mj.communal.primary.listenercallbacks;

/**
 * 弹窗按钮回调
 */
public interface dialogListener {
    void clickConfirm();

    void clickCancel();

    void onDismiss();
}
