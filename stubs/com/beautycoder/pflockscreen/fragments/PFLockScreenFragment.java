// Stand-in for the PIN lock-screen library's screen: a PIN pad built in code.
package com.beautycoder.pflockscreen.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.beautycoder.pflockscreen.PFFLockScreenConfiguration;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PFLockScreenFragment extends Fragment {

    public interface OnPFLockScreenCodeCreateListener {
        void onCodeCreated(String encodedCode);
    }

    public interface OnPFLockScreenLoginListener {
        void onCodeInputSuccessful();
        /**
         * This stub never calls onFingerprintSuccessful or onFingerprintLoginFailed; the library
         * calls them after a fingerprint attempt.
         */
        void onFingerprintSuccessful();
        void onPinLoginFailed();
        void onFingerprintLoginFailed();
    }

    private final StringBuilder code = new StringBuilder();
    private PFFLockScreenConfiguration config;
    private OnPFLockScreenCodeCreateListener createListener;
    private OnPFLockScreenLoginListener loginListener;
    private String encodedPinCode;
    private TextView titleView;
    private TextView codeView;
    private Button leftButton;

    public void setConfiguration(PFFLockScreenConfiguration configuration) {
        config = configuration;
        bind();
    }

    public void setCodeCreateListener(OnPFLockScreenCodeCreateListener listener) { createListener = listener; }
    public void setEncodedPinCode(String encodedCode) { encodedPinCode = encodedCode; }
    public void setLoginListener(OnPFLockScreenLoginListener listener) { loginListener = listener; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context c = inflater.getContext();
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        titleView = new TextView(c);
        titleView.setTextSize(20);
        codeView = new TextView(c);
        codeView.setTextSize(28);
        GridLayout pad = new GridLayout(c);
        pad.setColumnCount(3);
        leftButton = new Button(c);
        for (char key : "123456789L0<".toCharArray()) {
            Button b = key == 'L' ? leftButton : new Button(c);
            if (key == '<') {
                b.setText("⌫");
                b.setContentDescription("Delete");
            } else if (key != 'L') {
                b.setText(String.valueOf(key));
            }
            if (key != 'L') b.setOnClickListener(v -> onKey(key));
            pad.addView(b);
        }
        root.addView(titleView);
        root.addView(codeView);
        root.addView(pad);
        bind();
        return root;
    }

    private void bind() {
        if (config == null || titleView == null) return;
        titleView.setText(config.getTitle());
        leftButton.setText(config.getLeftButton());
        leftButton.setOnClickListener(config.getOnLeftButtonClickListener());
        showCode();
    }

    private void showCode() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < config.getCodeLength(); i++) dots.append(i < code.length() ? '●' : '○');
        codeView.setText(dots);
    }

    private void onKey(char key) {
        if (config == null) return;
        if (key == '<') {
            if (code.length() > 0) code.setLength(code.length() - 1);
        } else if (code.length() < config.getCodeLength()) {
            code.append(key);
            if (code.length() == config.getCodeLength()) onCodeEntered(encode(code.toString()));
        }
        if (titleView != null) showCode();
    }

    private void onCodeEntered(String encoded) {
        if (config.getMode() == PFFLockScreenConfiguration.MODE_CREATE) {
            if (createListener != null) createListener.onCodeCreated(encoded);
        } else if (encoded.equals(encodedPinCode)) {
            if (loginListener != null) loginListener.onCodeInputSuccessful();
        } else {
            if (config.isClearCodeOnError()) code.setLength(0);
            if (loginListener != null) loginListener.onPinLoginFailed();
        }
    }

    /** The encoding handed out and compared: Base64 of the code's SHA-256. */
    private static String encode(String code) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(code.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
