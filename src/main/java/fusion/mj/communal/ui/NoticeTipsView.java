/*
 * Warning variant of the notice body: it builds the same views, then colours the title red and the
 * message black. super.addItems must run first so the views exist.
 */
package fusion.mj.communal.ui;

import android.content.Context;
import android.graphics.Color;

/**
 * 警告弹窗内容：NoticeNewsView的标题、提示信息和确定按钮，标题为红色
 */
public class NoticeTipsView extends NoticeNewsView {

    public NoticeTipsView(Context context) {
        super(context);
    }

    @Override
    protected void addItems() {
        super.addItems();
        titleView.setTextColor(Color.RED);
        messageView.setTextColor(Color.BLACK);
    }
}
