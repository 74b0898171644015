/*
 * Decodes, downsamples, caches and opens image files. loadBitmap first tries the compressed copy
 * that CacheDirUtils maps a source file to. When that copy is absent or undecodable,
 * decodeSampledBitmap reads the bounds of the original, picks an integer sample size and decodes
 * it. It then writes the result back as PNG through saveBitmap, so later loads hit the copy. The
 * extension and MIME helpers serve viewImage and image type checks.
 */
package com.jd.im.seller.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageFileUtils {
    private static final String TAG = ImageFileUtils.class.getSimpleName();

    /**
     * 获取bitmap
     */
    public static Bitmap decodeBitmap(File imageFile) {
        // A missing file gives null, and so does an existing file that BitmapFactory cannot
        // decode.
        if (!imageFile.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(imageFile.getAbsolutePath());
    }

    /**
     * 返回任意宽高限定的图片<br>
     * 
     * @param reqWidth 请求宽度
     * @param reqHeight 请求高度
     */
    public static Bitmap decodeSampledBitmap(File imageFile, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        if (imageFile != null && imageFile.exists()) {
            // Non-positive bounds fall back to 50, so the ratios below never divide by zero or a
            // negative size.
            if (reqWidth <= 0)
                reqWidth = 50;
            if (reqHeight <= 0)
                reqHeight = 50;
            // 首先不加载图片,仅获取图片尺寸
            final BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = true; // 当inJustDecodeBounds设为true时,不会加载图片仅获取图片尺寸信息
            BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
            Logger.debug(TAG, "图片的实际大小 width=" + options.outWidth + " height=" + options.outHeight);

            // For a 1000x800 image and a 100x100 request, heightRatio is ceil(800/100)=8 and
            // widthRatio is ceil(1000/100)=10.
            int heightRatio = (int) Math.ceil((double) options.outHeight / reqHeight);
            int widthRatio = (int) Math.ceil((double) options.outWidth / reqWidth);
            Logger.debug(TAG, "widthRatio=" + widthRatio + "  heightRatio=" + heightRatio);
            // If both of the ratios are greater than 1,one of the sides of the
            // image is greater than the
            // requested dimension.
            if (heightRatio > 1 && widthRatio > 1) {
                // Sampling happens only when both sides exceed the request, using the larger
                // ratio: the example above gets inSampleSize 10, while a 300x50 image decodes at
                // full size because heightRatio is 1.
                if (heightRatio > widthRatio) {
                    // 设置压缩比,如SampleSize=2时,则最后得到的宽和高均为原来的1/2
                    // 注意该值为整数,大于等于1(数值越大,图片越模糊)
                    // The inSampleSize is set based on the height
                    options.inSampleSize = heightRatio;
                } else {
                    options.inSampleSize = widthRatio;
                }
            }
            // 真正的加载图片,有1/N倍的压缩
            options.inJustDecodeBounds = false;// 不加载图片 true 仅获取图片尺寸
            // 压缩图片
            bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);

            // 将生成的图片保存,方便以后加载
            File destFile = CacheDirUtils.getCompressedFile(imageFile);
            // If decoding failed, bitmap is null and saveBitmap writes nothing.
            saveBitmap(destFile, bitmap);
        }
        return bitmap;
    }

    /**
     * 查看图片内容...
     */
    public static void viewImage(Context context, String srcFile) {
        File imgFile = new File(srcFile);

        if (!imgFile.exists()) {
            Toast.makeText(context, "找不到图片" + srcFile, Toast.LENGTH_SHORT).show();
        } else {
            try {
                Intent intent = new Intent();
                intent.setDataAndType(Uri.fromFile(imgFile), getMimeType(srcFile));
                intent.setAction("android.intent.action.VIEW");
                context.startActivity(Intent.createChooser(intent, null));

            } catch (Exception e) {
                Toast.makeText(context, "查看图片出错", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 文件扩展名(小写，不含点)，没有则为""
     */
    public static String getFileExtension(String fileName) {
        // A dot before the last slash belongs to a directory: "dir.v2/file" gives "", "a/b.JPG"
        // gives "jpg", and "file." gives "" because nothing follows the dot.
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot < fileName.lastIndexOf('/')) {
            return "";
        }
        return fileName.substring(dot + 1).toLowerCase();
    }

    /**
     * 是否为支持发送的图片扩展名
     */
    public static boolean isImageExtension(String extension) {
        // Expects the lowercase, dot-free form that getFileExtension returns, so "JPG" or ".jpg"
        // do not match.
        return "jpg".equals(extension) || "jpeg".equals(extension) || "png".equals(extension)
                || "gif".equals(extension) || "bmp".equals(extension);
    }

    public static String getMimeType(String fileName) {
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(fileName));
        return mimeType != null ? mimeType : "image/*";
    }

    /**
     * 保存bitmap到文件..
     */
    public static void saveBitmap(File dest, Bitmap bitmap) {
        if (dest == null || bitmap == null) {
            return;
        }
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(dest));
            // PNG is lossless, so the quality argument 0 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            Logger.error(TAG, "保村图片出错", e);
            // A failed write removes the partial file, so no half-written copy is left for
            // loadBitmap.
            if (dest.exists()) {
                dest.delete();// 保存出错后删除文件
            }
        }
    }

    /**
     * 加载图片
     */
    public static Bitmap loadBitmap(File srcImageFile) {
        File destFile = CacheDirUtils.getCompressedFile(srcImageFile);
        Bitmap bitmap = null;
        if (destFile != null && destFile.exists()) {
            bitmap = decodeBitmap(destFile);
        }
        // Falling back to the original at 100x100 also rewrites the compressed copy for the next
        // call.
        if (bitmap != null) {
            return bitmap;
        } else {
            // 若压缩后的图片读不出来,则从原图中获取
            return decodeSampledBitmap(srcImageFile, 100, 100);
        }
    }

}
