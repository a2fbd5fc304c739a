/*
 * Extends CountDownTimer with a 60 s total and 1 s ticks; nothing happens until a caller invokes
 * start().
 */
package cn.mj.sdk.ui.weight;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Turns a "get code" view into a 60 second count-down: disabled and showing the seconds left,
 * then its own text again and enabled.
 */
public class CountDownTimerButton extends CountDownTimer {
    private static final long TOTAL = 60 * 1000;
    private final TextView view;
    private final CharSequence text;

    public CountDownTimerButton(TextView view) {
        super(TOTAL, 1000);
        this.view = view;
        // The label is captured at construction, so build the timer while the view still shows its
        // normal text.
        this.text = view.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        view.setEnabled(false);
        // Rounds up so the label never reads 0s before finishing; e.g. 59001 ms left shows 60s and
        // 58999 ms shows 59s.
        view.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        view.setText(text);
        view.setEnabled(true);
    }
}
