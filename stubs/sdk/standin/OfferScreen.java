/*
 * Shared by the offer stand-ins of stubs/sdk: the plain placeholder content of an offer wall or a
 * rewarded video. It names the offer, may ask for the amount the completed offer gives (where
 * that is the provider's to say, not the code's) and has the button that completes the offer.
 */
package standin;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.function.LongConsumer;

public final class OfferScreen {
    private OfferScreen() {
    }

    /**
     * The view naming the offer by text; with askAmount, a number field (empty counts as 0). The
     * button labelled action hands onComplete the amount.
     */
    public static View view(Context context, final String text, boolean askAmount, String action,
            final LongConsumer onComplete) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.rgb(40, 110, 60));
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(Color.WHITE);
        layout.addView(label);
        final EditText amount = new EditText(context);
        amount.setInputType(InputType.TYPE_CLASS_NUMBER);
        amount.setHint("amount");
        if (askAmount) {
            layout.addView(amount);
        }
        Button button = new Button(context);
        button.setText(action);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String typed = amount.getText().toString();
                long value = typed.isEmpty() ? 0 : Long.parseLong(typed);
                SdkRecord.add("completed", text, value);
                onComplete.accept(value);
            }
        });
        layout.addView(button);
        return layout;
    }
}
