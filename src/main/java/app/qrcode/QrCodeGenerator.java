/*
 * Renders text as a QR code in an Android bitmap using ZXing. The short overload supplies UTF-8,
 * level H, margin 2 and black on white, then delegates to the full overload. That overload checks
 * its input, builds encoder hints, encodes to a bit matrix and copies the matrix into an ARGB
 * bitmap.
 */
package app.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QrCodeGenerator {
    // QR코드 넓이, 높이 설계
    public static Bitmap generateQrCode(String contents, int width, int height)
    {
        return generateQrCode(contents,width, height, "UTF-8", "H","2", Color.BLACK, Color.WHITE);
    }

    // QR코드 생성
    public static Bitmap generateQrCode(String contents, int width, int height, String characterSet, String correctionLevel, String margin, int forecolor, int backcolor)
    {
        if( TextUtils.isEmpty(contents) )
            return null;

        // Rejects zero or negative sizes before the pixel buffer is allocated.
        if( width <= 0 || height <= 0 )
            return null;

        try
        {
            // QR코드 생성 설정을 위한 각종 설정값 Hashtable 객체
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            // A null or empty hint string is left out, so the encoder uses its own default for
            // that setting.
            if( !TextUtils.isEmpty(characterSet) )
                hints.put(EncodeHintType.CHARACTER_SET, characterSet);    // 문자 인코딩 설정
            if( !TextUtils.isEmpty(correctionLevel) )
                hints.put(EncodeHintType.ERROR_CORRECTION, correctionLevel);    // 오류 복원 레벨 설정
            if( !TextUtils.isEmpty(margin) )
                hints.put(EncodeHintType.MARGIN, margin);                        // 여백 설정

            QRCodeWriter qrcWriter = new QRCodeWriter();

            // BitMatrix 인스턴스를 Bitmap 객체로 변환
            BitMatrix bitMatrix = qrcWriter.encode(contents, BarcodeFormat.QR_CODE, width, height, hints);
            // The buffer is row-major: pixel (3, 2) in a 100-wide image lands at index 203.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++)
            {
                for (int x = 0; x < width; x++)
                {
                    if(bitMatrix.get(x, y))
                        pixels[y * width + x] = forecolor;
                    else
                        pixels[y * width + x] = backcolor;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            return bitmap;
        }
        catch (WriterException e)
        {
            // The failure is only printed, and the method falls through to return null.
            e.printStackTrace();
        }

        return null;
    }
}
