package br.com.brasanex.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.brasanex.R;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens: the cleaners' features, money and date texts, dialogs,
 * photos, keyboard and permissions.
 */
public class Utility {

    /**
     * Ids of the features a cleaner (Diarista) can offer; featuresNames and featuresIconIds follow
     * the same order.
     */
    public static final String[] featuresIds = {
            "passar_roupa",
            "lavar_roupa",
            "cozinhar",
            "limpar_vidros",
            "cuidar_animais",
            "limpeza_pesada"
    };

    public static final String[] featuresNames = {
            "Passar roupa",
            "Lavar roupa",
            "Cozinhar",
            "Limpar vidros",
            "Cuidar de animais",
            "Limpeza pesada"
    };

    public static final int[] featuresIconIds = {
            R.drawable.feature_icon_1,
            R.drawable.feature_icon_2,
            R.drawable.feature_icon_3,
            R.drawable.feature_icon_4,
            R.drawable.feature_icon_5,
            R.drawable.feature_icon_6
    };

    private static final Locale BRAZIL = new Locale("pt", "BR");
    private static final int PHOTO_MAX_SIZE = 1280;
    private static final int AVATAR_MAX_SIZE = 400;
    private static final int JPEG_QUALITY = 80;

    /**
     * True when every field holds some text other than blanks.
     */
    public static boolean checkAllEditTextsNotEmpty(List<EditText> editTexts) {
        for (EditText editText : editTexts) {
            if (editText.getText().toString().trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when every field holds an amount other than zero, e.g. "0,00" is false and "19,90" true.
     */
    public static boolean checkMoneyEditTexts(List<EditText> editTexts) {
        for (EditText editText : editTexts) {
            String digits = editText.getText().toString().replaceAll("\\D", "").replaceFirst("^0+", "");
            if (digits.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * An amount in cents as Brazilian reais: 1990 becomes "R$ 19,90", 123456 "R$ 1.234,56".
     */
    public static String centsToReal(int cents) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(BRAZIL);
        symbols.setDecimalSeparator(',');
        symbols.setGroupingSeparator('.');
        DecimalFormat format = new DecimalFormat("#,##0.00", symbols);
        String value = format.format(BigDecimal.valueOf(Math.abs((long) cents), 2));
        return (cents < 0 ? "-R$ " : "R$ ") + value;
    }

    /**
     * The calendar's date as "dd/MM/yyyy", in the calendar's own time zone; "" for no date.
     */
    public static String calendarToDate(Calendar calendar) {
        return formatCalendar(calendar, "dd/MM/yyyy");
    }

    /**
     * The calendar's time as "HH:mm", in the calendar's own time zone; "" for no date.
     */
    public static String getCalendarTime(Calendar calendar) {
        return formatCalendar(calendar, "HH:mm");
    }

    public static AlertDialog.Builder createDialog(Context context, String title, String message) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message);
    }

    /**
     * Decodes the image file at path, sampled down by a power of two so that it is still at least
     * reqWidth by reqHeight. Null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int inSampleSize = 1;
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
            inSampleSize *= 2;
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * A document or proof photo as JPEG bytes, at most 1280 px on its longer side; no bytes for
     * no photo.
     */
    public static byte[] adjustPhotoBitmap(Bitmap bitmap) {
        return toJpeg(bitmap, PHOTO_MAX_SIZE);
    }

    /**
     * An avatar as JPEG bytes, at most 400 px on its longer side; no bytes for no photo.
     */
    public static byte[] adjustAvatarBitmap(Bitmap bitmap) {
        return toJpeg(bitmap, AVATAR_MAX_SIZE);
    }

    public static void dismissKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Requests from the user the permissions not yet granted, under requestCode (the answer goes
     * to the activity's onRequestPermissionsResult). True when all were already granted.
     */
    public static boolean validatePermition(String[] permissions, Activity activity, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }

    private static String formatCalendar(Calendar calendar, String pattern) {
        if (calendar == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, BRAZIL);
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    private static byte[] toJpeg(Bitmap bitmap, int maxSize) {
        if (bitmap == null) {
            return new byte[0];
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longer = Math.max(width, height);
        Bitmap scaled = bitmap;
        if (longer > maxSize) {
            float ratio = (float) maxSize / longer;
            scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * ratio)), Math.max(1, Math.round(height * ratio)), true);
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream);
        return stream.toByteArray();
    }
}
