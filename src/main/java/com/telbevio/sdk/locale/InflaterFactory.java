/*
 * Builds layout and menu inflaters bound to a LocaleContextWrapper so that resources resolve
 * through it. The layout inflater's LocaleViewFactory creates each view itself: fragment tags go
 * to the lookup's fragment factory, names containing the prefix load by their full class name, and
 * other names are tried under android.widget. and android.webkit.. It then re-reads the text,
 * textSize and hint references, and ExpandedLayout's res-auto text, through the inflater's
 * context.
 */
package com.telbevio.sdk.locale;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telbevio.sdk.ResourceUtils;
import com.telbevio.sdk.LocaleContextWrapper;
import com.telbevio.sdk.LocaleMenuInflater;
import com.telbevio.sdk.ui.ExpandedLayout;

public class InflaterFactory {
    /**
     * Class.getPackage can return null, hence the literal fallback; the static block needs at
     * least two dot-separated segments.
     */
    private final static String PACKAGE_NAME = InflaterFactory.class.getPackage() != null
            ? InflaterFactory.class.getPackage().getName() : "com.telbevio.sdk.locale";
    /**
     * Tag names containing this value, e.g. com.telbevio.sdk.ui.ExpandedLayout, are created by
     * their full name.
     */
    private final static String LOCALE_PREFIX;

    static {
        // Keeps only the first two segments plus a trailing dot, e.g. "com.telbevio.sdk.locale"
        // gives "com.telbevio.".
        String[] sdkPackage = PACKAGE_NAME.split("\\.");
        if (sdkPackage.length < 2) {
            throw new InflateException("Inflater package has wrong dot notation");
        }
        StringBuilder prefix = new StringBuilder(sdkPackage[0]);
        prefix.append('.').append(sdkPackage[1]).append('.');
        LOCALE_PREFIX = prefix.toString();
    }

    /**
     * Access to {@link android.view.LayoutInflater} with support to custom resources
     */
    public static LayoutInflater createInflater(Context ctx) {
        LocaleContextWrapper context;
        if (ctx instanceof LocaleContextWrapper) {
            context = (LocaleContextWrapper) ctx;
        } else {
            context = new LocaleContextWrapper(ctx);
        }
        LayoutInflater original = LayoutInflater.from(ctx);
        LayoutInflater inflater = original.cloneInContext(context);
        // The factory keeps the clone, so its createView calls and resource lookups go through the
        // wrapped context.
        inflater.setFactory(new LocaleViewFactory(inflater, LOCALE_PREFIX));
        return inflater;
    }

    /**
     * Access to {@link android.view.MenuInflater} with support to custom resources
     */
    public static MenuInflater createMenuInflater(Context ctx) {
        LocaleContextWrapper context = new LocaleContextWrapper(ctx);
        return new LocaleMenuInflater(context);
    }

    /**
     * If onCreateView returns null, LayoutInflater falls back to creating that tag itself.
     */
    static final class LocaleViewFactory implements LayoutInflater.Factory {
        private LayoutInflater inflater;
        private String prefix;

        private LocaleViewFactory(LayoutInflater inflater, String prefix) {
            this.inflater = inflater;
            this.prefix = prefix;
        }

        @Override
        public final View onCreateView(String name, Context ctx, AttributeSet attrs) {
            View view = null;
            if ("fragment".equals(name)) {
                view = ResourceUtils.lookup.getFragmentFactory(ctx).onCreateView(name, ctx, attrs);
            } else {
                // Tried in order: Button loads as android.widget.Button, while WebView throws
                // ClassNotFoundException there and loads as android.webkit.WebView on the second
                // pass.
                String[] packages = new String[] { "android.widget.", "android.webkit." };
                for (String pack : packages) {
                    // SDK views are created by their full class name
                    if (name.contains(prefix)) {
                        pack = null;
                    }
                    try {
                        view = inflater.createView(name, pack, attrs);
                        break;
                    } catch (InflateException ex) {
                        // Failures are logged only when isLogEnabled(16) is true, and the loop
                        // then tries the next prefix.
                        if (ResourceUtils.lookup.isLogEnabled(16)) {
                            Log.e(InflaterFactory.class.getSimpleName(), ex.toString());
                        }
                    } catch (ClassNotFoundException cnfe) {
                    }
                }
            }

            // Text is resolved again through the inflater's context and set explicitly, replacing
            // what the view's constructor applied.
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                // Gives 0 for a missing attribute or a literal value, so literal text stays as the
                // constructor set it.
                int textResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
                if (textResId != 0) {
                    // getText keeps styled spans, while the hint and ExpandedLayout text use
                    // getString, which drops them.
                    CharSequence text = inflater.getContext().getResources().getText(textResId);
                    textView.setText(text);
                }
                // Only a dimension reference is reapplied; a literal such as 14sp gives 0 here.
                int textSize = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "textSize", 0);
                if (textSize != 0) {
                    TypedValue tv = new TypedValue();
                    inflater.getContext().getResources().getValue(textSize, tv, true);
                    // Masking tv.data gives the unit and complexToFloat gives the number, e.g. a
                    // 14sp dimension becomes COMPLEX_UNIT_SP and 14.0.
                    textView.setTextSize(tv.data & TypedValue.COMPLEX_UNIT_MASK, TypedValue.complexToFloat(tv.data));
                }
                if (view instanceof EditText) {
                    EditText editText = (EditText) view;
                    int hintResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "hint", 0);
                    if (hintResId != 0) {
                        CharSequence hint = inflater.getContext().getResources().getString(hintResId);
                        editText.setHint(hint);
                    }
                }
            } else if (view instanceof ExpandedLayout) {
                ExpandedLayout inlineLayout = (ExpandedLayout) view;
                int textResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "text", 0);
                if (textResId != 0) {
                    String text = inflater.getContext().getResources().getString(textResId);
                    inlineLayout.setText(text);
                }
            }
            return view;
        }
    }
}
