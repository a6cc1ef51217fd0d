/*
 * Static helpers that move images between forms: Base64 text and byte arrays, byte arrays and
 * Bitmaps, and resources, files, content URIs, URL streams and Drawables into Bitmaps. They also
 * crop, recompress as JPEG and launch camera, gallery and crop activities. The sampled decoders
 * share one pattern. A bounds-only pass (decodeBoundOfRes, decodeBoundOfByteArray, or the same
 * options with inJustDecodeBounds) reads the raw size, calculateInSampleSize turns raw and
 * requested sizes into a power-of-two step, and a second full decode applies it. getBitmapFromURL
 * feeds decodeSampledBitmapFromStream, which buffers the whole stream before both passes. Most
 * failures are logged and answered with null rather than thrown.
 */
package com.dradazo.gbrowser.Utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.dradazo.gbrowser.Settings;
import com.dradazo.gbrowser.interfaces.OnHttpUrlConntectionListener;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageUtil {

    final static String TAG = ImageUtil.class.getSimpleName();

    /**
     * Expects Base64 in the URL-safe alphabet ('-' and '_' in place of '+' and '/'), the form the
     * encoders below produce. Null, or the literal text "null" in any letter case, gives null;
     * text that is not valid Base64 makes Base64.decode throw IllegalArgumentException.
     */
    public static byte[] convertImageStrToByteArray(String imgStr){
        byte[] byteArray = null;
        if (imgStr!=null && !imgStr.toLowerCase().contentEquals("null") ) {
            byteArray = Base64.decode(imgStr, Base64.URL_SAFE);
        }
        return byteArray;
    }

    /**
     * Inverse of convertImageStrToByteArray: it encodes with the same URL_SAFE flag, so the text
     * decodes back to the same bytes; null gives null and an empty array gives an empty string.
     */
    public static String convertImageByteArrayToString(byte[] byteArray){
        String imgStr = null;
        if (byteArray!=null) {
            byte[] base64 = Base64.encode(byteArray, Base64.URL_SAFE);
            imgStr = new String(base64);
        }
        return imgStr;
    }

    /**
     * Color and dp size are set first, then the icon is picked by the runtime type of resIcon:
     * String, Character or IIcon. Any other type, null included, returns a colored, sized drawable
     * with no icon set.
     */
    public static IconicsDrawable makeDrawable(Context ctx,Object resIcon,int resIconColor,int resIconSize) {
         IconicsDrawable iconicsDrawable = new IconicsDrawable(ctx).color(resIconColor).sizeDp(resIconSize);
        if(resIcon instanceof String){
            iconicsDrawable.icon((String) resIcon);
        }else if(resIcon instanceof Character){
            iconicsDrawable.icon((Character) resIcon);
        }else if(resIcon instanceof IIcon){
            iconicsDrawable.icon((IIcon) resIcon);
        }
        return iconicsDrawable;
    }

    /**
     * Same encoding as convertImageByteArrayToString, with the input length and the full encoded
     * result also written to the debug log.
     */
    public static String byteArrayToString(byte[] bytes){
        Log.d(TAG,"byteArrayToString() >>>Begin<<<");
        String ret = null;
        if(bytes!=null) {
            int byteArrLen = bytes.length;
            Log.d(TAG,String.format("byteArray.length=%d",byteArrLen));
            ret = new String( Base64.encode(bytes,Base64.URL_SAFE) );
        }
        Log.d(TAG,String.format("byteArrayToString() ret:%s <<<End>>>",ret));
        return ret;
    }

    /**
     * PNG is lossless, so the quality value 100 does not change the output; null gives null.
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        byte[] ret = null;
        if(bm!=null){
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
            ret= baos.toByteArray();
        }
        return ret;
    }

    /**
     * compressionRate is the JPEG quality from 0 to 100, with lower values giving smaller arrays
     * and more loss; JPEG keeps no alpha channel, so transparency is lost.
     */
    public static byte[] Bitmap2Bytes(Bitmap bm,int compressionRate) {
        byte[] ret = null;
        if(bm!=null){
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, compressionRate, baos);
            ret= baos.toByteArray();
        }
        return ret;
    }

    /**
     * Returns {width, height} without allocating pixels; when the resource cannot be decoded,
     * BitmapFactory reports -1 for the width.
     */
    public static int[] decodeBoundOfRes(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only read the image dimensions, no pixel data
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        return new  int[]{options.outWidth, options.outHeight};
    }

    /**
     * The raw size is read first, so the full decode can use a power-of-two inSampleSize and
     * allocate close to the requested size instead of the full resource size.
     */
    public static Bitmap decodeSampledBitmapFromResource(Context context, int resId,
                                                         int reqWidth, int reqHeight) {
        int[] rawSize = decodeBoundOfRes(context,resId);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = calculateInSampleSize(rawSize[0], rawSize[1], reqWidth, reqHeight);

        // Declaring the source as high density with inScaled on makes decodeResource rescale the
        // sampled image toward the display density, so the final pixel size can differ from the
        // sampled size; inMutable returns a bitmap that can be drawn on.
        options.inDensity = DisplayMetrics.DENSITY_HIGH;
        options.inScaled = true;
        options.inPurgeable = true;
        options.inMutable = true;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /**
     * Null input returns null. Bytes that are not an image give bounds of -1, a sample size of 1
     * and a null result from decodeByteArray; any exception thrown during the decode is logged and
     * also gives null.
     */
    public static Bitmap decodeSampledBitmapFromByteArray(byte[] bmpArr,int reqWidth,int reqHeight){
        if(bmpArr!=null) {
            try {
                int[] rawSize = decodeBoundOfByteArray(bmpArr);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = calculateInSampleSize(rawSize[0], rawSize[1], reqWidth, reqHeight);

                options.inDensity = DisplayMetrics.DENSITY_HIGH;
                options.inScaled = true;
                options.inPurgeable = true;
                options.inMutable = true;
                return BitmapFactory.decodeByteArray(bmpArr, 0, bmpArr.length, options);
            }catch (Exception e){
                Log.d(TAG, "decodeSampledBitmapFromByteArray Exception:" + Utils.printStackTrace(e));
            }
        }
        return null;
    }

    /**
     * Same decode as the width/height overload, with the size passed as {width, height}; a null or
     * too-short reqSize throws inside the try block, is caught, and gives null.
     */
    public static Bitmap decodeSampledBitmapFromByteArray(byte[] bmpArr,int[] reqSize){
        if(bmpArr!=null) {
            try {
                int[] rawSize = decodeBoundOfByteArray(bmpArr);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = calculateInSampleSize(rawSize[0], rawSize[1], reqSize[0], reqSize[1]);

                options.inDensity = DisplayMetrics.DENSITY_HIGH;
                options.inScaled = true;
                options.inPurgeable = true;
                options.inMutable = true;
                return BitmapFactory.decodeByteArray(bmpArr, 0, bmpArr.length, options);
            }catch (Exception e){
                Log.d(TAG, "decodeSampledBitmapFromByteArray Exception:" + Utils.printStackTrace(e));
            }
        }
        return null;
    }

    /**
     * Decodes at full size with no sampling. try-with-resources closes the stream, and an
     * IOException, such as FileNotFoundException when the URI cannot be opened, is logged and
     * gives null.
     */
    public static Bitmap decodeUriAsBitmap(Context ctx, Uri uri) {
        Bitmap bitmap = null;
        try (InputStream is = ctx.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            Log.d(TAG, "decodeUriAsBitmap() Exception:" + Utils.printStackTrace(e));
        }
        return bitmap;
    }

    /**
     * Decodes like the two-argument version, then round-trips the bitmap through JPEG at the given
     * quality via compress. The result loses alpha and carries JPEG artifacts, and a failed decode
     * stays null because compress passes null through.
     */
    public static Bitmap decodeUriAsBitmap(Context ctx, Uri uri,int quality) {
        Bitmap bitmap = null;
        try (InputStream is = ctx.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(is);
            bitmap = compress(bitmap,quality);
        } catch (IOException e) {
            Log.d(TAG, "decodeUriAsBitmap() Exception:" + Utils.printStackTrace(e));
        }
        return bitmap;
    }

    /**
     * Two-pass decode of a file path sharing one Options object; unlike the other sampled decoders
     * it sets no density or mutability flags, so the result is just the sampled size.
     */
    public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight)
    {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = ImageUtil.calculateInSampleSize(options.outWidth, options.outHeight,
                reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // inJustDecodeBounds was reset to false just above, so this call allocates pixels; left
        // true, it would again return only bounds and a null bitmap.
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Copies the whole stream into memory in 1 KB reads before decoding, because the bounds pass
     * and the full decode each read the data from the start. The stream is not closed here, so the
     * caller must close it.
     */
    public static Bitmap decodeSampledBitmapFromStream(InputStream is, int reqWidth, int reqHeight,int progressId,OnHttpUrlConntectionListener listener)
    {
        Bitmap ret = null;

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int nRead;
        byte[] data = new byte[1024];
        try {
            while ((nRead = is.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
                if (listener!=null) {
                    // Each call reports the byte count of that single read, not a running total,
                    // tagged with progressId; a listener that wants overall progress must add the
                    // values up.
                    listener.onProgressUpdate(progressId, nRead);
                }
            }
            buffer.close();

            byte[] rawData = buffer.toByteArray();

            // Never null here, since rawData is non-null. For data that is not an image both
            // entries are -1, so the sample size stays 1, decodeByteArray returns null, and the
            // second log line records that.
            int rawSize[] = decodeBoundOfByteArray(rawData);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDensity = DisplayMetrics.DENSITY_HIGH;
            options.inScaled = true;
            options.inPurgeable = true;
            options.inMutable = true;
            options.inSampleSize = ImageUtil.calculateInSampleSize(rawSize[0], rawSize[1], reqWidth,reqHeight);

            Log.d("TaskDownloadIcon", String.format("rawSize[%d,%d] inSampleSize=%d",rawSize[0],rawSize[1],options.inSampleSize));
            ret = BitmapFactory.decodeByteArray(rawData, 0, rawData.length, options);
            Log.d("TaskDownloadIcon", String.format("rawSize[%d,%d] inSampleSize=%d IsBmpNull:%b",rawSize[0],rawSize[1],options.inSampleSize,ret==null));

        } catch (IOException e) {
            Log.d("TaskDownloadIcon", String.format("decodeSampledBitmapFromStream Exception %s",Utils.printStackTrace(e)));
        }
        return ret;
    }

    /**
     * Bounds-only decode of encoded image bytes; null input returns null instead of an array.
     */
    public static int[] decodeBoundOfByteArray(byte[] rawData){
        if(rawData==null){
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(rawData, 0, rawData.length, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Returns the largest power of two that divides both half-dimensions while each stays above
     * the requested size. Example: 2000x1000 for 200x100 has halves 1000 and 500; the loop goes
     * 1→2→4→8 and stops at 8 because 500/8 = 62 is not above 100. Decoding at 8 gives 250x125,
     * still no smaller than requested. An image already within the requested size gets 1.
     */
    public static int calculateInSampleSize(int width, int height,
                                            int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Opens the URL and hands its content stream to decodeSampledBitmapFromStream with progress id
     * 0; a malformed URL (MalformedURLException is an IOException) or a network error is logged
     * and gives null.
     */
    public static Bitmap getBitmapFromURL(String url,int reqWidth,int reqHeight,OnHttpUrlConntectionListener listener) {
        Bitmap ret = null;
        URL urlObj = null;
        InputStream is = null;
        try {
            urlObj = new URL(url);
            is = (InputStream)urlObj.getContent();

            ret = decodeSampledBitmapFromStream(is,reqWidth,reqHeight,0,listener);
            is.close();
        }catch (IOException e){
            Log.d(TAG, "getBitmapFromURL() Exception:" + Utils.printStackTrace(e));
        }
        return ret;
    }

    /**
     * Same as the width/height overload, with the requested size given as {width, height}.
     */
    public static Bitmap getBitmapFromURL(String url,int[] reqSize,OnHttpUrlConntectionListener listener) {
        Bitmap ret = null;
        URL urlObj = null;
        InputStream is = null;
        try {
            urlObj = new URL(url);
            is = (InputStream)urlObj.getContent();
            ret = decodeSampledBitmapFromStream(is,reqSize[0],reqSize[1],0,listener);
            is.close();
        }catch (IOException e){
            Log.d(TAG, "getBitmapFromURL() Exception:" + Utils.printStackTrace(e));
        }
        return ret;
    }

    /**
     * Crops a centered reqWidth x reqHeight region, and bmp must be non-null. Only when both
     * requested sides exceed the bitmap is it first upscaled, by the larger requested side over
     * the matching bitmap side. Example: 100x50 for 200x150 scales by 200/100 = 2 to 200x100, then
     * crops min(200,200) x min(150,100) = 200x100 from (0,0).
     */
    public static Bitmap cropBitmap(Bitmap bmp,int reqWidth,int reqHeight,boolean needRecycle)
    {
        Bitmap sizedBmp = bmp;
        Bitmap ret = null;
        int bmpW = bmp.getWidth();
        int bmpH = bmp.getHeight();
        // When only one side is too small, nothing is scaled and that side is clamped instead:
        // 300x100 for 200x200 gives a 200x100 crop starting at (50,0).
        if(reqWidth>bmpW && reqHeight>bmpH ) {
            float scaleRate;
            if(reqWidth>reqHeight){
                scaleRate =  Float.valueOf(reqWidth)/Float.valueOf(bmpW);
            }else{
                scaleRate =  Float.valueOf(reqHeight)/Float.valueOf(bmpH);
            }
            int dstScaledW = (int)(bmpW*scaleRate),dstScaledH = (int)(bmpH*scaleRate);
            sizedBmp = Bitmap.createScaledBitmap(bmp,dstScaledW,dstScaledH,false);
        }
        int sizedBmpW = sizedBmp.getWidth(),sizedBmpH = sizedBmp.getHeight();

        // Crop size is limited to the scaled bitmap's size
        int newW = reqWidth > sizedBmpW ? sizedBmpW : reqWidth;
        int newH = reqHeight > sizedBmpH ? sizedBmpH : reqHeight;

        // Crop around the center
        int[] center = {(int) (sizedBmpW/2.0f), (int) (sizedBmpH/2.0f)};
        // Margins are the center minus half the crop size; because newW and newH never exceed the
        // scaled bitmap, margins stay non-negative and the region stays inside it.
        int[] margin = {center[0]-(int)(newW/2.0f), center[1]-(int)(newH/2.0f)};
        ret = Bitmap.createBitmap(sizedBmp, margin[0], margin[1] , newW, newH);

        // With needRecycle the caller gives up bmp: the source and any scaled intermediate are
        // recycled unless one of them is the result, so bmp must not be used afterwards.
        if(needRecycle){
            // createBitmap may hand back the bitmap itself: that one is the result
            if (bmp != ret) bmp.recycle();
            if (sizedBmp != ret) sizedBmp.recycle();
        }
        return ret;
    }

    /**
     * Launches a camera app told to write its photo to imgUri, with request code 513 for the
     * activity's onActivityResult; when no activity resolves the capture intent, nothing is
     * launched and nothing is reported.
     */
    public static void dispatchTakePictureIntent(Activity activity, Uri imgUri) {

        Log.d(TAG, "dispatchTakePictureIntent");
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            try {
                Utils.grantIntentUriPermission(activity,takePictureIntent, imgUri);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                activity.startActivityForResult(takePictureIntent,
                        513);
            } catch (Exception ex) {
                Log.d(TAG, "dispatchTakePictureIntent Exception:" + Utils.printStackTrace(ex));
            }
        }
    }

    /**
     * Opens an image picker with request code 514 and output target imgUri. The crop, scale,
     * output size, aspect and "return-data" extras are plain string keys outside the ACTION_PICK
     * contract, so their effect depends on the app that answers.
     */
    public static void dispatchPickPictureFromGalleryIntent(Activity activity, Uri imgUri,boolean isCropEnabled) {
        Log.d(TAG, "dispatchPickPictureFromGalleryIntent");
        // The MIME data type filter
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        photoPickerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        photoPickerIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        photoPickerIntent.setType("image/*");
        // "crop" is sent as the text "true" or "false", not as a boolean extra.
        photoPickerIntent.putExtra("crop", String.valueOf(isCropEnabled));
        photoPickerIntent.putExtra("scale", "true");
        if(isCropEnabled) {
            // Settings.PORTRAIT_SIZE passes through Utils.dp2Px before becoming the output width
            // and height, and aspect 1:1 asks for a square result.
            int[] portraitSize = {Utils.dp2Px(activity,Settings.PORTRAIT_SIZE[0]),Utils.dp2Px(activity,Settings.PORTRAIT_SIZE[1])};
            photoPickerIntent.putExtra("outputX", portraitSize[0]);
            photoPickerIntent.putExtra("outputY", portraitSize[1]);
            photoPickerIntent.putExtra("aspectX", 1);
            photoPickerIntent.putExtra("aspectY", 1);
        }
        photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        photoPickerIntent.putExtra("return-data", true);
        Utils.grantIntentUriPermission(activity, photoPickerIntent, imgUri);
        activity.startActivityForResult(photoPickerIntent, 514);
    }

    /**
     * Asks an activity handling the CROP action to crop imgUri into a square of the portrait size,
     * written to cropUri, with request code 515. It returns false only when
     * ActivityNotFoundException is caught, so the caller can fall back; a null imgUri launches
     * nothing and returns true.
     */
    public static boolean performCrop(Activity activity, Uri imgUri, Uri cropUri) {
        Log.d(TAG, "performCrop" + ">>>Begin<<<");
        boolean ret = false;
        if (imgUri != null) {
            Log.d(TAG, "uri:" + imgUri.getPath());
            try {
                // start Crop Image Activity
                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                // indicate image type and Uri
                cropIntent.setDataAndType(imgUri, "image/*");
                cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // set crop properties
                cropIntent.putExtra("crop", "true");
                cropIntent.putExtra("scale", "true");
                int[] portraitSize = {Utils.dp2Px(activity,Settings.PORTRAIT_SIZE[0]),Utils.dp2Px(activity,Settings.PORTRAIT_SIZE[1])};
                cropIntent.putExtra("outputX", portraitSize[0]);
                cropIntent.putExtra("outputY", portraitSize[1]);
                cropIntent.putExtra("aspectX", 1);
                cropIntent.putExtra("aspectY", 1);
                cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
                cropIntent.putExtra("return-data", true);

                Utils.grantIntentUriPermission(activity, cropIntent, cropUri);
                // start the activity - we handle returning in onActivityResult
                activity.startActivityForResult(cropIntent,
                        515);
                // An ActivityNotFoundException from the launch skips this line, which is how ret
                // stays false.
                ret = true;
            }
            // respond to users whose devices do not support the crop action
            catch (ActivityNotFoundException anfe) {
            }
        }else{
            ret = true;
        }
        Log.d(TAG, "performCrop"+ "<<<End>>>");
        return ret;
    }

    /**
     * Re-encodes bmp as JPEG at quality (0 to 100) and decodes the bytes into a new Bitmap. The
     * result keeps the pixel size but shows JPEG loss and has no alpha, while bmp itself stays
     * unchanged; null gives null.
     */
    public static Bitmap compress(Bitmap bmp,int quality) {
        Bitmap ret = null;
        ByteArrayOutputStream baos = null;
        if(bmp!=null){
            try {
                baos = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG,quality , baos);
                byte[]bytes = baos.toByteArray();
                ret = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
             } finally {
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ret;
    }

    /**
     * A BitmapDrawable returns its own Bitmap, not a copy, so recycling the result also affects
     * the drawable. Any other drawable is drawn once into a new ARGB_8888 bitmap at its intrinsic
     * size; drawable must be non-null.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // Use at least 1px in each dimension for drawables without intrinsic size
        int width = drawable.getIntrinsicWidth();
        width = width > 0 ? width : 1;
        int height = drawable.getIntrinsicHeight();
        height = height > 0 ? height : 1;

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Without bounds a drawable has an empty area to draw into; setting them changes the
        // drawable's own bounds, which persists if it is also shown elsewhere.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Uri resIdToUri(Context ctx,int id){
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://"+ ctx.getPackageName() + "/" +id);
    }
}
