/*
 * Shows a QR image for the correlation code passed in the launching intent. onCreate sizes a
 * square side from the screen, reads the extra, then creatQuikCard builds a small JSON object,
 * Base64-encodes its UTF-8 bytes, and passes that text with the launcher icon bitmap to
 * GeneratedQR.cretaeBitmap. Failures are printed and skipped.
 */
package com.lorranix.ui.person;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.lorranix.R;
import com.lorranix.util.GeneratedQR;
import com.google.zxing.WriterException;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayQR extends Activity {

	private String correlationCode;
	private ImageView imageview;
	private int width;
	private int height;

	
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.display_qr);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		// The side is two thirds of the shorter screen edge, e.g. 1080x1920 or 1920x1080 both give
		// 720.
		if(width < height){
			width = width * 2 / 3 ;
		}else{
			width = height * 2 / 3 ;
		}
		imageview = (ImageView) findViewById(R.id.imageview);
		// Without extras correlationCode stays null, and JSONObject.put with a null value leaves
		// key "n" out.
		if(getIntent().getExtras() != null){
			correlationCode = getIntent().getExtras().getString("CorrelationCode");
		}
		creatQuikCard();
	}
	
	
	
	private void creatQuikCard(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("n", correlationCode);
			jsonObject.put("a", "http://www.app.example/");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String jsonString = jsonObject.toString();
		try {
			// Base64.DEFAULT output includes line breaks; if encoding throws, the plain JSON text
			// is used.
			jsonString = android.util.Base64.encodeToString(jsonString.getBytes("UTF-8"), Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		BitmapDrawable bmp = (BitmapDrawable) this.getResources().getDrawable(R.drawable.ic_launcher);
        Bitmap mBitmap = bmp.getBitmap();
		try {
			// The same value is passed for both dimensions, so the image is square.
			imageview.setImageBitmap(GeneratedQR.cretaeBitmap(width, width, jsonString, mBitmap));
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
}
