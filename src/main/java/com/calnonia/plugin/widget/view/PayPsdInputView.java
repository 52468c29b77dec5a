package com.calnonia.plugin.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * The six-digit payment password box: six cells with a dot for each digit typed. When the sixth
 * digit is in, the input is compared with the password it was given (as typed, or as the MD5 of
 * what was typed) and the listener hears whether they match; with no password to compare (first
 * entry of a new password) it hears that the input is complete.
 */
public class PayPsdInputView extends EditText {

    public static final int MAX_COUNT = 6;

    /** The events of the box; each page implements the ones it needs. */
    public interface PsdInputListener {
        default void onInput(String text) {
        }

        default void onTextChanged(String text) {
        }

        default void onChanged(String text) {
        }

        default void onInputFinished(String text) {
        }

        default void onComplete(String text) {
        }

        default void onEqual(String password) {
        }

        default void onMatch(String password) {
        }

        default void onPasswordCorrect(String password) {
        }

        default void onDifferent() {
        }

        default void onMismatch() {
        }

        default void onPasswordError() {
        }

        default void onForget() {
        }

        default void onCancel() {
        }
    }

    /** Setting a new password: first entry complete, then whether the repeat matched it. */
    public interface PayPsdInputListener {
        void onFirstInputComplete(String pwd);

        void onPasswordMatched(String pwd);

        void onPasswordMismatch();
    }

    private String comparePassword = "";
    private boolean compareMd5;
    private String paymentId;
    /** Set up for a payment that checks the pay password (setup with compare). */
    private boolean payment;
    private PsdInputListener listener;
    private PayPsdInputListener payListener;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public PayPsdInputView(Context context) {
        this(context, null);
    }

    public PayPsdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_COUNT)});
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setCursorVisible(false);
        setBackgroundColor(Color.TRANSPARENT);
        setTextColor(Color.TRANSPARENT);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.LTGRAY);
        borderPaint.setStrokeWidth(2f);
        dotPaint.setColor(Color.BLACK);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onInputChanged(s.toString());
            }
        });
    }

    // ---------- the ways pages set it up ----------

    public void setComparePassword(String password, PsdInputListener listener) {
        setComparePassword(false, password, listener);
    }

    /** With md5, the given password is the MD5 (hex) of the real one. */
    public void setComparePassword(boolean md5, String password, PsdInputListener listener) {
        this.compareMd5 = md5;
        this.comparePassword = password == null ? "" : password;
        this.listener = listener;
    }

    public void setComparePasswordListener(String password, PsdInputListener listener) {
        setComparePassword(false, password, listener);
    }

    public void setExpectedPassword(String password, PsdInputListener listener) {
        setComparePassword(false, password, listener);
    }

    /** Replaces the password compared with (after a first entry, the repeat is compared with it). */
    public void setmComparePassword(String password) {
        this.comparePassword = password == null ? "" : password;
    }

    /**
     * For a payment: with compare, paymentId is the wallet's pay password as the server keeps it
     * (the MD5 of the digits); the listener hears onComplete when the input matches it and
     * onForget when it does not. Without compare every full input completes.
     */
    public void setup(boolean compare, String paymentId, PsdInputListener listener) {
        this.paymentId = paymentId;
        this.listener = listener;
        this.payment = compare;
        this.compareMd5 = compare;
        this.comparePassword = compare && paymentId != null ? paymentId : "";
    }

    public void initCompare(String password, PayPsdInputListener listener) {
        this.comparePassword = password == null ? "" : password;
        this.compareMd5 = false;
        this.payListener = listener;
    }

    public String getPaymentId() {
        return paymentId;
    }

    // ---------- input ----------

    private void onInputChanged(String text) {
        invalidate();
        if (listener != null) {
            listener.onInput(text);
            listener.onTextChanged(text);
            listener.onChanged(text);
        }
        if (text.length() < MAX_COUNT) {
            return;
        }
        if (listener != null) {
            listener.onInputFinished(text);
            if (!payment) {
                listener.onComplete(text);
            }
        }
        if (comparePassword.isEmpty()) {
            if (payListener != null) {
                payListener.onFirstInputComplete(text);
            }
            return;
        }
        boolean equal = matches(text);
        if (listener != null) {
            if (equal) {
                listener.onEqual(text);
                listener.onMatch(text);
                listener.onPasswordCorrect(text);
                if (payment) {
                    listener.onComplete(text);
                }
            } else {
                listener.onDifferent();
                listener.onMismatch();
                listener.onPasswordError();
                if (payment) {
                    listener.onForget();
                }
            }
        }
        if (payListener != null) {
            if (equal) {
                payListener.onPasswordMatched(text);
            } else {
                payListener.onPasswordMismatch();
            }
        }
    }

    private boolean matches(String text) {
        if (comparePassword.equals(text)) {
            return true;
        }
        return compareMd5 && comparePassword.equalsIgnoreCase(md5(text));
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float cell = w / (float) MAX_COUNT;
        rect.set(1, 1, w - 1, h - 1);
        canvas.drawRect(rect, borderPaint);
        for (int i = 1; i < MAX_COUNT; i++) {
            canvas.drawLine(cell * i, 0, cell * i, h, borderPaint);
        }
        int typed = getText() == null ? 0 : getText().length();
        float radius = Math.min(cell, h) / 8f;
        for (int i = 0; i < typed; i++) {
            canvas.drawCircle(cell * i + cell / 2f, h / 2f, radius, dotPaint);
        }
    }
}
