/*
 * Builds a no-connection dialog that cannot be cancelled, from dialog_netcheck3, with the settings
 * and exit buttons bound to the abstract handlers. The main button starts hidden. It is exposed to
 * subclasses along with the title and message views, so a subclass can reuse the layout with an
 * extra action.
 */
package hu.jalmetra.EContentViewer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.R;

/** No connection: network settings or exit; it cannot be cancelled. */
public abstract class NetCheckDialog1 extends Dialog {

    protected final TextView tvTitle, tvMessage;
    protected final Button btMain;

    public NetCheckDialog1(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_netcheck3);
        setCancelable(false);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvMessage = (TextView) findViewById(R.id.tv_message);
        btMain = (Button) findViewById(R.id.bt_again);
        // Hidden by default; NetCheckDialog2 shows it and gives it its own handler.
        btMain.setVisibility(View.GONE);
        // Neither of these handlers dismisses the dialog, so it stays open until the
        // implementation closes it.
        findViewById(R.id.bt_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { onSettings(); }
        });
        findViewById(R.id.bt_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { onExit(); }
        });
    }

    public abstract void onSettings();

    public abstract void onExit();
}
