/*
 * Shows the user's own tip QR code. On a background thread it encodes the stored terminal ID into
 * a 400×400 QR bitmap and writes it as a PNG to app-private storage. It then decodes that file and
 * posts the bitmap to the image view on the UI thread. The file is rewritten on every onCreate.
 */
package com.quavirex.payvice.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quavirex.payvice.R;
import com.quavirex.payvice.securestorage.SecureStorage;
import com.quavirex.payvice.util.Helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ReceiveTipActivity extends AppCompatActivity {

    /**
     * One name under getFilesDir is shared by the writer and the reader, so both always point at
     * the same file.
     */
    final static String payviceQrFileName = "payvice_tip.png";
    ImageView qrImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_tip);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        qrImageView = findViewById(R.id.qrImage);

        // Encoding and file I/O stay off the main thread. Only setImageBitmap is posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                showQrImage();
            }
        }).start();
    }

    private void showQrImage(){
        // The QR image is always regenerated before being shown
        createQRImageFile();
        loadQRImageFile();
    }

    private boolean fileExist(){
        File file = new File(getFilesDir(), payviceQrFileName);
        System.out.println("fileExist Path File: " + file.getAbsolutePath());
        return file.exists();
    }
    private void createQRImageFile(){

        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        String terminid = SecureStorage.retrieve(Helper.TERMINAL_ID,"");
        String user = SecureStorage.retrieve(Helper.USER_ID,"");
        Log.d("username  >>",user);
        Log.d("content   >>",terminid);
        // The QR payload is the terminal ID alone. The user ID is read only for logging.
        String finalData = terminid;
        Log.d("finalData >>", finalData);

       FileOutputStream fos = null;
        try {
            // Helper.toBitmap turns the ZXing BitMatrix into a bitmap. PNG is lossless, so the
            // quality value 100 has no effect. After a WriterException or IOException the error is
            // only printed, and loading goes on with whatever file exists.
            Bitmap qrImage = Helper.toBitmap(qrCodeWriter.encode(finalData, BarcodeFormat.QR_CODE, 400, 400));
            fos = openFileOutput(payviceQrFileName, Context.MODE_PRIVATE);
            qrImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (WriterException | IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file handle even when encoding or compression fails.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    private void loadQRImageFile(){

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        File file = new File(getFilesDir(), payviceQrFileName);
        System.out.println("Path File: " + file);
        // decodeFile returns null for a missing or undecodable file, and the image view is then
        // set to no image.
        final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                  qrImageView.setImageBitmap(bitmap);
            }
        });

    }

}
