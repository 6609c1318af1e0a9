/*
 * Starts NativeShellActivity at once and finishes itself, so this empty screen is not left on the
 * back stack for Back to return to.
 */
package com.obnolin.tv;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obnolin.tv.nativeapp.ui.NativeShellActivity;

/**
 * Encaminha direto para a tela nativa de ativação.
 */
public final class MainActivity extends AppCompatActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, NativeShellActivity.class));
        finish();
    }
}
