/*
 * Builds a labelled text field: the constructor inflates fragment_input into this layout, and
 * setup looks up the title, caption, field and password toggle, then configures password masking,
 * a styled hint, focus and text listeners, per-type editability or height, and a theme-based
 * style. The title label is visible only while the field has text, and the same text serves as the
 * field's hint. Clicks and tags go to the inner field, and once a click listener has been set,
 * gaining focus also runs it, so a tap that only focuses the field still reaches the listener.
 * setup must run before other methods that touch the child views, because they are looked up only
 * there.
 */
package selronor.randstad.com.selronor.view_components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import java.util.HashMap;
import java.util.Map;

import selronor.randstad.com.selronor.R;
import app.secure.AppUtils;
import app.secure.HighlightBuilder;

public class UIRSPTInput extends LinearLayout {

    /**
     * Null until setup finds them in the inflated layout.
     */
    TextView titleView;
    TextView captionView;
    AppCompatEditText editText;
    ImageView passwordToggle;
    models.InputType inputType; // here keep the type of the Input (for example , DATE , MULTILINE ,...)

    /**
     * Set by setOnClickListener; lets the focus listener replay the click when the field gains
     * focus.
     */
    Boolean clickListenerSet = false;
    /**
     * Taken from setup's argument, or from getContext when that argument is null or setup has not
     * run.
     */
    Context context;

    /**
     * Starts false because password fields begin masked; the toggle flips it on each tap.
     */
    Boolean passwordVisible = false;

    /**
     * Style numbers are grouped by colour family, leaving gaps between the blue, green and purple
     * ranges.
     */
    public enum Style {
        PTInputStyle_Blue_1(1),
        PTInputStyle_Blue_2(2),
        PTInputStyle_Blue_3(3),
        PTInputStyle_DarkBlue_1(4),
        PTInputStyle_DarkBlue_2(5),
        PTInputStyle_DarkBlue_3(6),
        PTInputStyle_LightBlue_1(7),

        PTInputStyle_Green_1(10),
        PTInputStyle_Purple_1(20);

        /**
         * Filled once when the enum initialises, keyed by each constant's number, e.g. 10 maps to
         * PTInputStyle_Green_1.
         */
        private static final Map valueMap = new HashMap<>();

        static {
            for (Style type : Style.values()) {
                valueMap.put(type.getValue(), type);
            }
        }

        private final int value;

        public int getValue() {
            return value;
        }

        Style(final int newValue) {
            value = newValue;
        }
    }

    /**
     * Only a starting value; setup recomputes it from the theme.
     */
    private Style style = Style.PTInputStyle_Blue_2;


    /**
     * password and showPasswordVisibilityToggle are unboxed and inputType is switched on, so all
     * three must be non-null.
     */
    public void setup(Context context , String hintValue, final Boolean password, Boolean showPasswordVisibilityToggle , models.InputType inputType) {
        this.context = context;

        if(context == null) {
            this.context = this.getContext();
        }

        this.inputType = inputType;

        editText = (AppCompatEditText)findViewById(R.id.field);
        titleView = (TextView)findViewById(R.id.title);
        captionView = (TextView) findViewById(R.id.caption);
        editText.setFocusableInTouchMode(true);
        titleView.setFocusableInTouchMode(false);
        captionView.setFocusableInTouchMode(false);
        this.setFocusableInTouchMode(false);

        passwordToggle = (ImageView)findViewById(R.id.password_toggle);
        // Hidden by default and shown only for password fields that ask for the toggle.
        passwordToggle.setVisibility(GONE);

        if (password) {
            // Masking comes from the password variation; the toggle below swaps the transformation
            // method without changing this input type.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            if (showPasswordVisibilityToggle) {
                passwordToggle.setVisibility(VISIBLE);
                passwordToggle.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (passwordVisible) {
                            editText.setTransformationMethod(new PasswordTransformationMethod());
                            passwordVisible = false;
                        } else {
                            editText.setTransformationMethod(null);
                            passwordVisible = true;
                        }

                        // Puts the cursor back at the end of the text after the transformation is
                        // swapped.
                        editText.setSelection(editText.getText().length());
                    }
                });
            }
        }

        titleView.setText(hintValue);

        // The font is loaded from assets on every call; setHint repeats this same styling.
        final HighlightBuilder hintBuilder = new HighlightBuilder(this.context, hintValue);
        hintBuilder.add(HighlightBuilder.styleOf(hintValue, -2)
                .typeface(Typeface.createFromAsset(this.context.getAssets(), "fonts/Graphik-Regular-App.ttf"))
                .size(18.0F));

        editText.setHint(hintBuilder.build());

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Focus changes only the background drawable, which replaces the style's
                    // background; the hint colour is the same in both branches.
                    v.setBackground(ContextCompat.getDrawable(UIRSPTInput.this.context, R.drawable.bg_et_focus_bg));
                    editText.setHintTextColor(ContextCompat.getColor(UIRSPTInput.this.context, R.color.bluish));

                    if (clickListenerSet) {
                        // Runs the listener given to setOnClickListener, since that listener is
                        // attached to the inner field.
                        editText.callOnClick();
                    }
                } else {
                    v.setBackground(ContextCompat.getDrawable(UIRSPTInput.this.context, R.drawable.bg_et_normal_bg));
                    editText.setHintTextColor(ContextCompat.getColor(UIRSPTInput.this.context, R.color.bluish));
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // INVISIBLE rather than GONE keeps the title's space, so the layout does not shift
                // when text first appears.
                if (s.length() == 0) {
                    titleView.setVisibility(View.INVISIBLE);
                } else {
                    titleView.setVisibility(View.VISIBLE);
                }
            }
        });

        switch (inputType) {
            case SINGLECHOICE:
            case TIME:
            case DATETIME:
            case DATE:
            case PAUSE:
                // make it not editable
                editText.setInputType(InputType.TYPE_NULL);
                break;

            case MULTILINE:
                // make the height a bit bigger
                // 90dp
                int heightInPX = (int) ((90 * this.context.getResources().getDisplayMetrics().density) + 0.5f);

                // Relies on the layout params assigned when the inflated layout was built.
                ViewGroup.LayoutParams params = editText.getLayoutParams();
                params.height = heightInPX;

                editText.setLayoutParams(params);
                editText.setGravity(Gravity.TOP);
                break;

            default:
                break;
        }


        // Reset to the default, then overridden by the theme name, which must be non-null since
        // equals is called on it.
        style = Style.PTInputStyle_Blue_2;

        if(AppUtils.getThemeName(this.context).equals("operational")){
            style = Style.PTInputStyle_Green_1;
        }else if(AppUtils.getThemeName(this.context).equals("professional")){
            style = Style.PTInputStyle_Purple_1;
        }

        setStyle(this.context);
    }

    public UIRSPTInput(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.fragment_input, this);
    }

    /**
     * Every case uses the same toggle tint and title colour and differs only in the background
     * drawable; the default case returns before the text colour is set.
     */
    private void setStyle(Context context) {
        switch (style) {
            case PTInputStyle_Blue_1:
                ImageViewCompat.setImageTintList(passwordToggle, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.cornflower_blue)));;
                titleView.setTextColor(ContextCompat.getColor(context, R.color.pt_title_color));
                editText.setBackgroundResource(R.drawable.et_bg_blue1);
                break;
            case PTInputStyle_Blue_2:
                ImageViewCompat.setImageTintList(passwordToggle, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.cornflower_blue)));;
                titleView.setTextColor(ContextCompat.getColor(context, R.color.pt_title_color));
                editText.setBackgroundResource(R.drawable.et_bg_blue2);
                break;
            case PTInputStyle_Blue_3:
                ImageViewCompat.setImageTintList(passwordToggle, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.cornflower_blue)));;
                titleView.setTextColor(ContextCompat.getColor(context, R.color.pt_title_color));
                editText.setBackgroundResource(R.drawable.et_bg_blue3);
                break;
            case PTInputStyle_DarkBlue_1:
                ImageViewCompat.setImageTintList(passwordToggle, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.cornflower_blue)));;
                titleView.setTextColor(ContextCompat.getColor(context, R.color.pt_title_color));
                editText.setBackgroundResource(R.drawable.et_bg_dark_blue1);
                break;
            case PTInputStyle_DarkBlue_2:
                ImageViewCompat.setImageTintList(passwordToggle, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.cornflower_blue)));;
                titleView.setTextColor(ContextCompat.getColor(context, R.color.pt_title_color));
                editText.setBackgroundResource(R.drawable.et_bg_dark_blue2);
                break;
            case PTInputStyle_DarkBlue_3:
                ImageViewCompat.setImageTintList(passwordToggle, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.cornflower_blue)));;
                titleView.setTextColor(ContextCompat.getColor(context, R.color.pt_title_color));
                editText.setBackgroundResource(R.drawable.et_bg_dark_blue3);
                break;
            case PTInputStyle_LightBlue_1:
                ImageViewCompat.setImageTintList(passwordToggle, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.cornflower_blue)));;
                titleView.setTextColor(ContextCompat.getColor(context, R.color.pt_title_color));
                editText.setBackgroundResource(R.drawable.et_bg_lightblue1);
                break;

            case PTInputStyle_Green_1:
                ImageViewCompat.setImageTintList(passwordToggle, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.cornflower_blue)));;
                titleView.setTextColor(ContextCompat.getColor(context, R.color.pt_title_color));
                editText.setBackgroundResource(R.drawable.et_bg_green1);
                break;

            case PTInputStyle_Purple_1:
                ImageViewCompat.setImageTintList(passwordToggle, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.cornflower_blue)));;
                titleView.setTextColor(ContextCompat.getColor(context, R.color.pt_title_color));
                editText.setBackgroundResource(R.drawable.et_bg_purple1);
                break;

            default:
                return;
        }

        // Uses the field, which setup has already filled, rather than the parameter.
        editText.setTextColor(ContextCompat.getColor(this.context, R.color.regalBlue2));
    }

    public EditText getEtField() {
        return editText;
    }

    @Override
    public Object getTag() {
        // Tags live on the inner field, so getTag and setTag read and write the same object.
        return editText.getTag();
    }

    /**
     * Replaces any style or validated background with the normal or disabled drawable, and enables
     * or disables the inner field to match.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if(context == null)
            context = this.getContext();

        if (enabled) {
            editText.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_et_normal_bg));
        } else {
            editText.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_et_disabled_bg));
        }

        editText.setEnabled(enabled);
    }

    public void setHint(String hintValue) {
        // An empty or null hint clears both the title and the field's hint.
        if (!TextUtils.isEmpty(hintValue)) {

            titleView.setText(hintValue);

            HighlightBuilder hintBuilder = new HighlightBuilder(context, hintValue);
            hintBuilder.add(HighlightBuilder.styleOf(hintValue, -2)
                    .typeface(Typeface.createFromAsset(context.getAssets(), "fonts/Graphik-Regular-App.ttf"))
                    .size(18.0F));
            editText.setHint(hintBuilder.build());
        } else {
            titleView.setText("");
            editText.setHint("");
        }
    }

    @Override
    public void setOnClickListener(OnClickListener clickListener) {
        // Attached to the inner field, not this layout, and sets the flag that makes a focus gain
        // also run the listener.
        editText.setOnClickListener(clickListener);
        clickListenerSet = true;
    }

    @Override
    public void setTag(Object tag) {
        editText.setTag(tag);
    }

    /**
     * Passing false restores the plain normal background rather than the themed style background.
     */
    public void setValidated(Boolean validated) {
        if(context == null)
            context = this.getContext();

        if (validated) {
            editText.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_et_validated_bg));
        } else {
            editText.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_et_normal_bg));
        }
    }
}
