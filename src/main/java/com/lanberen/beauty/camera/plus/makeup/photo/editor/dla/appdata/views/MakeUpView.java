package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.utils.BeautyHelper;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.utils.Face;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.utils.Landmark;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.tokendata.Glob;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the photo EyesActivity makes up. filter is what is on screen, sessionBitmap the preview a
 * tool builds, savedSessionBitmap the committed state. Once EyesActivity has set face and the eye
 * landmarks, the Init methods derive what the eye tools read.
 */
public class MakeUpView extends View {
    public enum BEAUTY_MODE { NONE, APPLY }

    public Bitmap filter, sessionBitmap, savedSessionBitmap;
    public Canvas filterCanvas, sessionCanvas;
    /** A canvas with no bitmap of its own; the helpers point it at their scratch bitmaps. */
    public Canvas tmpCanvas = new Canvas();
    public Face face;
    public Rect faceRect;
    public List<Landmark> eyeLeftLandmarks = new ArrayList<>(), eyeRightLandmarks = new ArrayList<>();
    public int progress;
    public boolean isInitEyeColor, isInitEnlarge, isInitBrighten, isInitDarkCircle;

    /** Eye colour: the lens (eyeRadius wide) and its mask pixels, the crop of each eye. */
    public Bitmap eyeLensMask, eyeLens, eyeColorLeftBp, eyeColorRightBp;
    public int[] eyeLensMaskPix;
    public Canvas eyeLensCanvas;
    public Rect leftMaskRect, rightMaskRect;
    public PointF pupilLeft, pupilRight;
    public int eyeRadius;

    /** Enlarge and brighten: the square magnified around each eye, each eye's crop and outline. */
    public Rect enlargeLeftRect = new Rect(), enlargeRightRect = new Rect(), brightLeftRect, brightRightRect;
    public Path eyeLeftPath, eyeRightPath;

    /** Dark circles: the crop under each eye, its rect and the crescent (in crop coordinates). */
    public Bitmap leftEyeBag, rightEyeBag;
    public Path leftEyeBagPath, rightEyeBagPath;
    public Rect leftRectBag, rightRectBag;

    public Paint paintBtm = new Paint(Paint.FILTER_BITMAP_FLAG), BrectPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /** Clears what a path covers, with a soft edge; the paths are filled outside, so it keeps the inside. */
    public Paint BpaintPath = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MakeUpView(Context context, Bitmap bitmap) {
        super(context);
        filter = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        filterCanvas = new Canvas(filter);
        sessionBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        sessionCanvas = new Canvas(sessionBitmap);
        savedSessionBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        BpaintPath.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        BpaintPath.setMaskFilter(new BlurMaskFilter(3, BlurMaskFilter.Blur.NORMAL));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(filter, 0, 0, null);
    }

    /** Shows the session preview on screen. */
    public void applyFilter() {
        filterCanvas.drawBitmap(sessionBitmap, 0, 0, null);
    }

    /** Writes the picture on screen as a PNG under Glob.TEMP_FOLDER_NAME and returns its path. */
    public String saveBitmap() {
        File file = new File(Glob.TEMP_FOLDER_NAME, "eyes.png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            filter.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getPath();
    }

    public void EyeColorInit() {
        if (face == null) return;
        leftMaskRect = around(eyeLeftLandmarks);
        rightMaskRect = around(eyeRightLandmarks);
        eyeColorLeftBp = Bitmap.createBitmap(leftMaskRect.width(), leftMaskRect.height(), Bitmap.Config.ARGB_8888);
        eyeColorRightBp = Bitmap.createBitmap(rightMaskRect.width(), rightMaskRect.height(), Bitmap.Config.ARGB_8888);
        pupilLeft = new PointF(leftMaskRect.exactCenterX(), leftMaskRect.exactCenterY());
        pupilRight = new PointF(rightMaskRect.exactCenterX(), rightMaskRect.exactCenterY());
        // The lens is the iris: as wide as the eyes are open, opaque with a soft rim.
        eyeRadius = Math.max(4, (leftMaskRect.height() + rightMaskRect.height()) / 2);
        float r = eyeRadius / 2f;
        eyeLensMask = Bitmap.createBitmap(eyeRadius, eyeRadius, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new RadialGradient(r, r, r, new int[]{0xFFFFFFFF, 0xFFFFFFFF, 0x00FFFFFF},
                new float[]{0, 0.7f, 1}, Shader.TileMode.CLAMP));
        new Canvas(eyeLensMask).drawCircle(r, r, r, paint);
        eyeLensMaskPix = new int[eyeRadius * eyeRadius];
        eyeLensMask.getPixels(eyeLensMaskPix, 0, eyeRadius, 0, 0, eyeRadius, eyeRadius);
        eyeLens = Bitmap.createBitmap(eyeRadius, eyeRadius, Bitmap.Config.ARGB_8888);
        isInitEyeColor = true;
    }

    public void EnlargeEyesInit() {
        if (face == null) return;
        enlargeLeftRect = square(eyeLeftLandmarks);
        enlargeRightRect = square(eyeRightLandmarks);
        isInitEnlarge = true;
    }

    public void BrightenEyesInit() {
        if (face == null) return;
        // The same crop and path form that EyesActivity's colour task gives eyeLeftPath/eyeRightPath,
        // so brightening reads them alike whichever task set them last.
        brightLeftRect = around(eyeLeftLandmarks);
        brightRightRect = around(eyeRightLandmarks);
        eyeLeftPath = outside(BeautyHelper.drawPath(eyeLeftLandmarks), brightLeftRect);
        eyeRightPath = outside(BeautyHelper.drawPath(eyeRightLandmarks), brightRightRect);
        isInitBrighten = true;
    }

    public void DarkCirclesInit() {
        if (face == null) return;
        leftRectBag = bag(eyeLeftLandmarks);
        rightRectBag = bag(eyeRightLandmarks);
        leftEyeBag = Bitmap.createBitmap(savedSessionBitmap, leftRectBag.left, leftRectBag.top, leftRectBag.width(), leftRectBag.height());
        rightEyeBag = Bitmap.createBitmap(savedSessionBitmap, rightRectBag.left, rightRectBag.top, rightRectBag.width(), rightRectBag.height());
        leftEyeBagPath = crescent(leftRectBag);
        rightEyeBagPath = crescent(rightRectBag);
        isInitDarkCircle = true;
    }

    /** The path moved into the coordinates of a crop at rect, filled outside its outline. */
    private static Path outside(Path path, Rect rect) {
        path.offset(-rect.left, -rect.top);
        path.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        return path;
    }

    /** The lower half of an oval centred on the bag crop's top edge, filled outside. */
    private static Path crescent(Rect rect) {
        Path path = new Path();
        path.addOval(new RectF(0, -rect.height(), rect.width(), rect.height()), Path.Direction.CW);
        path.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        return path;
    }

    private static RectF bounds(List<Landmark> eye) {
        RectF r = new RectF();
        BeautyHelper.drawPath(eye).computeBounds(r, true);
        return r;
    }

    /** The eye's outline box, inside the photo. */
    private Rect around(List<Landmark> eye) {
        return clamp(bounds(eye));
    }

    /** A square centred on the eye, 1.5 eye widths wide. */
    private Rect square(List<Landmark> eye) {
        RectF r = bounds(eye);
        float half = r.width() * 0.75f;
        return clamp(new RectF(r.centerX() - half, r.centerY() - half, r.centerX() + half, r.centerY() + half));
    }

    /** Under the eye: as wide as the eye, as high as it is open. */
    private Rect bag(List<Landmark> eye) {
        RectF r = bounds(eye);
        return clamp(new RectF(r.left, r.bottom, r.right, r.bottom + Math.max(4, r.height())));
    }

    private Rect clamp(RectF r) {
        Rect rect = new Rect();
        r.roundOut(rect);
        rect.intersect(0, 0, filter.getWidth(), filter.getHeight());
        return rect;
    }
}
