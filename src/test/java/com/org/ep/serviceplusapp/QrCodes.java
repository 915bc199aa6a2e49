package com.org.ep.serviceplusapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import host.Host;
import me.dm7.barcodescanner.core.CameraWrapper;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/** The camera's part when a scanner screen of the app reads a QR code. */
final class QrCodes {
    private QrCodes() {
    }

    /**
     * Opens the scanner screen with a back camera (turned a quarter, as a phone's), shows the
     * camera a QR code of the text and waits until the scanner closes with what it read.
     */
    static <T extends Activity> T scan(Class<T> screen, Intent start, String text) throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        T scanner = Robolectric.buildActivity(screen, start).setup().get();
        ZXingScannerView view = (ZXingScannerView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        Host.waitUntil(() -> ReflectionHelpers.getField(view, "mCameraWrapper") != null);
        Camera camera = ((CameraWrapper) ReflectionHelpers.getField(view, "mCameraWrapper")).mCamera;
        view.onPreviewFrame(frame(text, camera, view), camera);
        Host.waitUntil(scanner::isFinishing);
        return scanner;
    }

    /**
     * A camera frame (NV21) with a QR code of the text (2 px a module) in the middle of the scanner's
     * finder. In portrait the scanner turns the frame a quarter clockwise before it looks, so the
     * code is drawn turned back.
     */
    private static byte[] frame(String text, Camera camera, ZXingScannerView view) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        Rect finder = view.getFramingRectInPreview(size.height, size.width);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0);
        int side = 2 * code.getWidth(), left = finder.centerX() - side / 2, top = finder.centerY() - side / 2;
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
        for (int i = 0; i < side; i++) {
            for (int j = 0; j < side; j++) {
                if (code.get(i / 2, j / 2)) {
                    frame[(size.height - 1 - left - i) * size.width + top + j] = 0;
                }
            }
        }
        return frame;
    }
}
