/*
 * Bitmap helpers for rotating, downsampling, capturing a view, and converting between bitmaps and
 * Base64 text. The capture path feeds the encoder: captureViewToBase64 draws the view onto a white
 * ARGB_4444 bitmap, then PNG-compresses and Base64-encodes it. compressBitmap round-trips the
 * image through an in-memory JPEG, so BitmapFactory can first read the bounds and then decode at a
 * reduced sample size.
 */
package com.bratador.analysis;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 对Bitmap的一些常用处理 1、旋转 2、从一个view的截屏
 * 
 */
public class BitmapUtils
{
    /**
     * 图像旋转
     * 
     * @param angle 旋转的角度。正值为顺时针，负值为逆时针
     * @return Bitmap 新的Bitmap
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float angle)
    {
        if (bitmap == null)
        {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix mtx = new Matrix();
        mtx.setRotate(angle);
        // 旋转之后的Bitmap
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, false);
        // createBitmap can return the source object itself when nothing changes, for example with
        // an angle of 0. So the source is recycled only when a new bitmap was made, and in that
        // case the caller's bitmap can no longer be used after this call.
        if (!result.equals(bitmap))
        {
            bitmap.recycle();
        }
        return result;
    }
    
    
    public static Bitmap compressBitmap(Bitmap bitmap, float targetWidth, float targetHeight, int quality){  
        //获取原图像字节输出流  
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        // The same full-quality JPEG bytes feed both decodes below; the input bitmap itself is
        // left untouched.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        int b2length = os.toByteArray().length;  
        Logger.logDebug(BitmapUtils.class,"os.toByteArray().length  2= " + b2length+"   quality = 100");  
        //重新初始化流  
        ByteArrayInputStream is2 = new ByteArrayInputStream(os.toByteArray());  
        BitmapFactory.Options newOpts = new BitmapFactory.Options();  
        //获取实际解析的图片大小：缩放比例用  
        newOpts.inJustDecodeBounds = true;
        newOpts.inPreferredConfig = Bitmap.Config.ARGB_4444;
        //只解析原始图片大小  
        BitmapFactory.decodeStream(is2, null, newOpts); // 此时返回bm为空  
        int originalHeight = newOpts.outHeight; //实际宽度和高度  
        int originalWidth = newOpts.outWidth;  
        //使用"缩放比例=实际宽度/要求宽度"这个公式来计算缩放比例  
        int be = 1;
        if (originalHeight > targetHeight || originalWidth > targetWidth) {  
            final int heightRatio = Math.round((float) originalHeight / (float) targetHeight);  
            final int widthRatio =  Math.round((float) originalWidth / (float) targetWidth);  
            // Taking the smaller ratio lets the side with less excess decide. A 1600x1200 image
            // with a 400x400 target gives heightRatio 3 and widthRatio 4, so be is 3.
            be = (heightRatio < widthRatio) ? heightRatio : widthRatio;  
        } 
        // A ratio can round to 0 on the side that already fits. 100x1000 against 400x400 gives
        // widthRatio round(0.25)=0 and heightRatio 3, so be becomes 0 and is reset to 1 here.
        if (be <= 0)  
            be = 1;   
        newOpts.inSampleSize = be+quality; //设置 缩放 比例: 每inSampleSize个像素合并成一个像素 
        newOpts.inJustDecodeBounds = false;  //真实解析放开
        Logger.logDebug(BitmapUtils.class,"newOpts.outWidth = "+newOpts.outWidth+"    newOpts.outHeight  = "+newOpts.outHeight+"    newOpts.inSampleSize  = "+newOpts.inSampleSize);
        ByteArrayInputStream is3 = new ByteArrayInputStream(os.toByteArray());  
        return BitmapFactory.decodeStream(is3, null, newOpts);  
    }  


    /**
     * 从view得到bitmap
     * 
     * @param v
     * @return
     */
    public static Bitmap captureView(View v)
    {
        // The bitmap matches the view's current size, so the view must already be laid out;
        // createBitmap rejects a width or height of 0.
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(bmp);
        // Filling with opaque white first makes transparent areas of the view come out white
        // rather than clear.
        c.drawColor(0xFFFFFFFF);
        v.draw(c);
        return bmp;
    }
    /** 
     * base64字符串转成bitmap 
     * @param base64 
     * @return 
     */  
    public static Bitmap decodeBase64ToBitmap(String base64) {  
        // Stays null if the string is not valid Base64 or the bytes are not a decodable image,
        // since every exception is caught.
        Bitmap bitmap = null;  
        try {  
             byte[] bitmapArray;  
             bitmapArray = Base64.decode(base64,  
                    Base64.DEFAULT);  
             bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(bitmapArray)); 
        } catch (Exception e) {  
        }  
        return bitmap;  
   }
    /** 
     * bitmap转换Base64
     *  
     * @param bitmap 
     * @return
     */ 
    public static String encodeBitmapToBase64(Bitmap bitmap){  
        // A null bitmap or a failed compression leaves this as "", so callers must check for an
        // empty result. Base64.DEFAULT also inserts line breaks into long output.
        String b64val = "";  
        try  
        {  
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();  
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, outputStream);  
            byte[] bytes = outputStream.toByteArray();  
            b64val = new String(Base64.encode(bytes, Base64.DEFAULT));  
        } catch(Exception e)  
        {   }  
        return b64val;  
    }
    /**
     * 获取view视图截屏的base64字符串（PNG格式）
     * 
     * @param v
     * @return
     */
    public static String captureViewToBase64(View v)
    {
        // Returns "" when encoding fails, otherwise the PNG data as Base64 text.
        Bitmap bmp = captureView(v);
        return encodeBitmapToBase64(bmp);
    }

}
