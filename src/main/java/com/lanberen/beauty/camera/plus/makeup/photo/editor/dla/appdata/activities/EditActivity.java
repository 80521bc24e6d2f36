/*
 * Shows the shared bitmap Glob.makeup_edit_bmap for editing. The user can mirror it, apply a photo
 * filter, and lay emoji and text stickers over it. The result is then drawn into one bitmap,
 * written as a JPEG to external storage, and ShareActivity is opened. onCreate calls bindViews,
 * which wires the buttons and builds the filter strip, the sticker dialog and the sticker view;
 * onClick then dispatches each action. Every action except the filter toggle starts by calling
 * onTouch.removeBorder and hiding the filter strip. The text dialog passes its text, colour and
 * typeface through the static AppConst fields, which addTextSticker reads and then resets.
 */
package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Layout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.R;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.adapter.StickerAdapter;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.instafilter.FilterPack;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.instafilter.InstaFilterAdapter;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.textsticker.AppConst;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.textsticker.DrawableSticker;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.textsticker.FontClick;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.textsticker.FontsAdapter;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.textsticker.Sticker;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.textsticker.TextSticker;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.textsticker.TextStickerView;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.utils.OnTouch;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.activity.SplashActivity;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.tokendata.Glob;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.utils.ThumbnailItem;
import com.zomato.photofilters.utils.ThumbnailsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EditActivity extends AppCompatActivity implements View.OnClickListener, FontClick {

    /**
     * Assigned in bindViews, so it refers to the most recently created instance of this activity.
     */
    public static EditActivity editActivity;

    ImageView display_image;
    LinearLayout text_btn , sticker_btn, image_flip, image_flip2,effect;
    /**
     * True means the image is in its normal state on that axis: flagForFlip tracks rotationY and
     * flagForFlip2 tracks rotationX. Each tap in onClick flips the flag.
     */
    public boolean flagForFlip = true, flagForFlip2 = true;


    Dialog dialogText;
    EditText edt_text;
    LinearLayout layoutInstaFilter;
    ArrayList<ThumbnailItem> thumbnailItemList;
    RecyclerView rvInstaFilter;
    private InstaFilterAdapter instaFilterAdapter;
    FrameLayout main_frm;
    ImageView imgDone;
    /**
     * Shared callback that calls both border methods on text_sticker_view. Touches on the main
     * frame and every toolbar action run it first, including Done, so it runs before the frame is
     * drawn for saving.
     */
    OnTouch onTouch = new OnTouch() {
        @Override
        public void removeBorder() {
            removeDrawableStickerBorder();
            removeTextStickerBorder();

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_activity);
        bindViews();
    }

    private void bindViews()
    {
        editActivity=this;
        main_frm = findViewById(R.id.main_frm);
        // Returning false leaves the touch unconsumed, so the frame's normal touch handling still
        // runs after the border call.
        main_frm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouch.removeBorder();
                return false;
            }
        });
        findViewById(R.id.imgBack).setOnClickListener(this);
        imgDone = findViewById(R.id.imgDone);
        imgDone.setOnClickListener(this);
        display_image = findViewById(R.id.display_image);
        // Glob.makeup_edit_bmap must be set before this activity starts. The filter callback shows
        // it directly for position 0 and copies it for every other filter.
        display_image.setImageBitmap(Glob.makeup_edit_bmap);

        text_btn = findViewById(R.id.text_btn);
        text_btn.setOnClickListener(this);

        sticker_btn = findViewById(R.id.sticker_btn);
        sticker_btn.setOnClickListener(this);

        image_flip = findViewById(R.id.image_flip);
        image_flip.setOnClickListener(this);

        image_flip2 = findViewById(R.id.image_flip2);
        image_flip2.setOnClickListener(this);

        effect = findViewById(R.id.effect);
        effect.setOnClickListener(this);

        // setInstaEffect assigns layoutInstaFilter, which every onClick branch reads, so it must
        // run during binding. text_sticker_view must be bound before setSticker and
        // initTextStickerView, which use it.
        setInstaEffect();

        text_sticker_view = findViewById(R.id.text_sticker_view);
        text_sticker_view.configDefaultIcons();
        text_sticker_view.setBackgroundColor(getResources().getColor(R.color.transparent));
        text_sticker_view.setLocked(false);
        text_sticker_view.setConstrained(true);
        setSticker();

        initTextStickerView();


    }


    @Override
    public void onClick(View v)
    {
        // Every branch except effect hides the filter strip, so at most one tool panel is open at
        // a time.
        switch (v.getId())
        {
            case R.id.imgBack:
                {
                    onTouch.removeBorder();
                    layoutInstaFilter.setVisibility(View.GONE);
                    onBackPressed();
                    break;
                }

            case R.id.text_btn:
                {
                    onTouch.removeBorder();
                    layoutInstaFilter.setVisibility(View.GONE);
                    ShowTextDialog();
                    break;
                }

            case R.id.sticker_btn:
                onTouch.removeBorder();
                layoutInstaFilter.setVisibility(View.GONE);
                // The dialog is built once in setSticker and shown again on each tap, so its grid
                // is not rebuilt.
                stickerDialog.show();
                break;


            case R.id.effect:
                onTouch.removeBorder();
                // The effect button toggles the strip: a visible strip is hidden and a hidden one
                // is shown.
                if (layoutInstaFilter.getVisibility() == View.VISIBLE)
                {
                    layoutInstaFilter.setVisibility(View.GONE);
                }
                else
                {
                    layoutInstaFilter.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.image_flip:
                onTouch.removeBorder();
                layoutInstaFilter.setVisibility(View.GONE);
                // The first tap sets rotationY to 180, mirroring the view, and clears the flag.
                // The second tap sets it to 360, which looks the same as 0, and sets the flag
                // again. The flip is a view property, not a pixel change, so a later filter bitmap
                // keeps it.
                if(flagForFlip==true)
                {
                    display_image.setRotationY(180F);
                    flagForFlip=false;
                }
                else
                {
                    display_image.setRotationY(360F);
                    flagForFlip=true;
                }

                break;


            case R.id.image_flip2:
                onTouch.removeBorder();
                layoutInstaFilter.setVisibility(View.GONE);
                // Same toggle as image_flip, but on rotationX, so the view turns upside down
                // instead of left to right.
                if(flagForFlip2==true)
                {
                    display_image.setRotationX(180F);
                    flagForFlip2=false;
                }
                else
                {
                    display_image.setRotationX(360F);
                    flagForFlip2=true;
                }

                break;

            case R.id.imgDone:
                onTouch.removeBorder();
                layoutInstaFilter.setVisibility(View.GONE);
                // removeBorder has already run above, so the save draws the frame after the
                // sticker control state is updated.
                saveFinalImage();

                break;


        }
    }

    private void setInstaEffect()
    {
        // The photofilters library runs its filters in this native library, so it must be loaded
        // before processThumbs or any Filter.processFilter call.
        System.loadLibrary("NativeImageProcessor");
        layoutInstaFilter = findViewById(R.id.layoutInstaFilter);


        rvInstaFilter = findViewById(R.id.rvInstaFilter);
        rvInstaFilter.setHasFixedSize(true);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.effects);
        // Both thumbnail sources are scaled to 100 by 80 pixels with filtering off. Each thumbnail
        // is therefore small and cheap to process, whatever the drawable's size.
        bitmap = Bitmap.createScaledBitmap(bitmap, 100, 80, false);
        Bitmap bitmapShoot = BitmapFactory.decodeResource(getResources(), R.drawable.effectstwo);
        bitmapShoot = Bitmap.createScaledBitmap(bitmapShoot, 100, 80, false);




        if (bitmap == null) return;




        // Clears any thumbnails left in the manager, so processThumbs below returns only the items
        // added in this call.
        ThumbnailsManager.clearThumbs();
        thumbnailItemList = new ArrayList<>();
        thumbnailItemList.clear();

        // First thumbnail shows the original image without a filter
        ThumbnailItem thumbnailItemShoot = new ThumbnailItem();
        // No filter is set on this item. It is added first, which matches the position 0 branch in
        // onFilterClick that restores the unfiltered bitmap.
        thumbnailItemShoot.image = bitmapShoot;

        ThumbnailsManager.addThumb(thumbnailItemShoot);



        // Each filter gets its own item, and all the items share the same scaled preview bitmap.
        // They are added after the original item, so the original stays first in the strip.
        List<Filter> filters = FilterPack.getFilterPack(this);


        for (Filter filter : filters)
        {
            ThumbnailItem thumbnailItem = new ThumbnailItem();
            thumbnailItem.image = bitmap;
            thumbnailItem.filter = filter;
            ThumbnailsManager.addThumb(thumbnailItem);
        }



        // processThumbs runs each item's filter over its preview. The returned items become the
        // adapter's data, so the strip shows one entry per filter plus the original.
        thumbnailItemList.addAll(ThumbnailsManager.processThumbs(this));
        rvInstaFilter.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false));
        rvInstaFilter.setItemAnimator(new DefaultItemAnimator());
        instaFilterAdapter = new InstaFilterAdapter(this, thumbnailItemList, new InstaFilterAdapter.FilterClick()
        {
            @Override
            public void onFilterClick(Filter filter, int position) {
                try {
                    // Each click starts again from Glob.makeup_edit_bmap, so filters do not stack:
                    // choosing filter 3 and then filter 5 shows only filter 5. The copy is mutable
                    // ARGB_8888, so processFilter works on the copy and leaves the shared source
                    // bitmap untouched.
                    if (position == 0) {
                        display_image.setImageBitmap(Glob.makeup_edit_bmap);
                    } else {
                        Bitmap mutableBitmap = Glob.makeup_edit_bmap.copy(Bitmap.Config.ARGB_8888, true);
                        display_image.setImageBitmap(filter.processFilter(mutableBitmap));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        rvInstaFilter.setAdapter(instaFilterAdapter);
    }


    Dialog stickerDialog;
    /**
     * Drawable resource ids in grid order. The grid's click position indexes this list directly to
     * pick the sticker.
     */
    private final ArrayList<Integer> stickerList = new ArrayList<>();

    private void setSticker()
    {
        setArrayListForSticker();

        stickerDialog = new Dialog(this, R.style.StickerDialogStyle);
        stickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        stickerDialog.setContentView(R.layout.sticker_dialog);
        // Not cancelable, so the back key does not close it. Only imgClose or picking a sticker
        // dismisses it.
        stickerDialog.setCancelable(false);
        StickerAdapter stickerAdapter = new StickerAdapter(this,stickerList);
        ImageView imgClose = stickerDialog.findViewById(R.id.imgClose);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerDialog.dismiss();
            }
        });
        GridView grid_view=stickerDialog.findViewById(R.id.gridStickerList);

        grid_view.setAdapter(stickerAdapter);
        grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The resource id at the tapped position is turned into a drawable on each pick,
                // so every added sticker gets its own Drawable object.
                Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), stickerList.get(position));
                addDrawableSticker(drawable);
                stickerDialog.dismiss();
            }
        });
    }

    /**
     * Only appends to stickerList, which setSticker fills once. A second call would list every
     * emoji twice in the grid.
     */
    private void setArrayListForSticker()
    {
        stickerList.add(R.drawable.emoji_1);
        stickerList.add(R.drawable.emoji_2);
        stickerList.add(R.drawable.emoji_3);
        stickerList.add(R.drawable.emoji_4);
        stickerList.add(R.drawable.emoji_5);
        stickerList.add(R.drawable.emoji_6);
        stickerList.add(R.drawable.emoji_7);
        stickerList.add(R.drawable.emoji_8);
        stickerList.add(R.drawable.emoji_9);
        stickerList.add(R.drawable.emoji_10);
        stickerList.add(R.drawable.emoji_11);
        stickerList.add(R.drawable.emoji_12);
        stickerList.add(R.drawable.emoji_13);
        stickerList.add(R.drawable.emoji_14);
        stickerList.add(R.drawable.emoji_15);
        stickerList.add(R.drawable.emoji_16);
        stickerList.add(R.drawable.emoji_17);
        stickerList.add(R.drawable.emoji_18);
        stickerList.add(R.drawable.emoji_19);
        stickerList.add(R.drawable.emoji_20);
        stickerList.add(R.drawable.emoji_21);
        stickerList.add(R.drawable.emoji_22);
        stickerList.add(R.drawable.emoji_23);
        stickerList.add(R.drawable.emoji_24);
        stickerList.add(R.drawable.emoji_25);
        stickerList.add(R.drawable.emoji_26);
        stickerList.add(R.drawable.emoji_27);
        stickerList.add(R.drawable.emoji_28);
        stickerList.add(R.drawable.emoji_29);
        stickerList.add(R.drawable.emoji_30);
        stickerList.add(R.drawable.emoji_31);
        stickerList.add(R.drawable.emoji_32);
        stickerList.add(R.drawable.emoji_33);
        stickerList.add(R.drawable.emoji_34);
        stickerList.add(R.drawable.emoji_35);
        stickerList.add(R.drawable.emoji_36);
        stickerList.add(R.drawable.emoji_37);
        stickerList.add(R.drawable.emoji_38);
        stickerList.add(R.drawable.emoji_39);
        stickerList.add(R.drawable.emoji_40);
        stickerList.add(R.drawable.emoji_41);
        stickerList.add(R.drawable.emoji_42);
        stickerList.add(R.drawable.emoji_43);
        stickerList.add(R.drawable.emoji_44);
        stickerList.add(R.drawable.emoji_45);
        stickerList.add(R.drawable.emoji_46);
        stickerList.add(R.drawable.emoji_47);
        stickerList.add(R.drawable.emoji_48);
        stickerList.add(R.drawable.emoji_49);
        stickerList.add(R.drawable.emoji_50);
        stickerList.add(R.drawable.emoji_51);
        stickerList.add(R.drawable.emoji_52);
        stickerList.add(R.drawable.emoji_53);
        stickerList.add(R.drawable.emoji_54);
        stickerList.add(R.drawable.emoji_55);
        stickerList.add(R.drawable.emoji_56);
        stickerList.add(R.drawable.emoji_57);
        stickerList.add(R.drawable.emoji_58);
        stickerList.add(R.drawable.emoji_59);
        stickerList.add(R.drawable.emoji_60);
        stickerList.add(R.drawable.emoji_61);
        stickerList.add(R.drawable.emoji_62);
        stickerList.add(R.drawable.emoji_63);
        stickerList.add(R.drawable.emoji_64);
        stickerList.add(R.drawable.emoji_65);
        stickerList.add(R.drawable.emoji_66);
        stickerList.add(R.drawable.emoji_67);
        stickerList.add(R.drawable.emoji_68);
        stickerList.add(R.drawable.emoji_69);
        stickerList.add(R.drawable.emoji_70);
        stickerList.add(R.drawable.emoji_71);
        stickerList.add(R.drawable.emoji_72);
        stickerList.add(R.drawable.emoji_73);
        stickerList.add(R.drawable.emoji_74);
        stickerList.add(R.drawable.emoji_75);
        stickerList.add(R.drawable.emoji_76);
        stickerList.add(R.drawable.emoji_77);
        stickerList.add(R.drawable.emoji_78);
        stickerList.add(R.drawable.emoji_79);
        stickerList.add(R.drawable.emoji_80);
        stickerList.add(R.drawable.emoji_91);
        stickerList.add(R.drawable.emoji_92);
        stickerList.add(R.drawable.emoji_93);
        stickerList.add(R.drawable.emoji_94);
        stickerList.add(R.drawable.emoji_95);
        stickerList.add(R.drawable.emoji_96);
        stickerList.add(R.drawable.emoji_97);
        stickerList.add(R.drawable.emoji_98);
        stickerList.add(R.drawable.emoji_99);
        stickerList.add(R.drawable.emoji_100);
        stickerList.add(R.drawable.emoji_101);
        stickerList.add(R.drawable.emoji_102);
        stickerList.add(R.drawable.emoji_103);
        stickerList.add(R.drawable.emoji_104);
        stickerList.add(R.drawable.emoji_105);
        stickerList.add(R.drawable.emoji_106);
        stickerList.add(R.drawable.emoji_107);
        stickerList.add(R.drawable.emoji_108);
        stickerList.add(R.drawable.emoji_109);
        stickerList.add(R.drawable.emoji_110);
        stickerList.add(R.drawable.emoji_111);
        stickerList.add(R.drawable.emoji_112);
        stickerList.add(R.drawable.emoji_113);
        stickerList.add(R.drawable.emoji_114);
        stickerList.add(R.drawable.emoji_115);
        stickerList.add(R.drawable.emoji_116);
        stickerList.add(R.drawable.emoji_117);
        stickerList.add(R.drawable.emoji_118);
        stickerList.add(R.drawable.emoji_119);
        stickerList.add(R.drawable.emoji_120);
    }

    private TextStickerView text_sticker_view;

    private void addDrawableSticker(Drawable drawable)
    {
        // Emoji stickers share the sticker view with text stickers, so they are moved, scaled and
        // deleted in the same way.
        text_sticker_view.addSticker(new DrawableSticker(drawable));
        text_sticker_view.hideControlIcons(true);

    }



    /**
     * A click on the view itself unlocks it. Among the operation callbacks, only click and delete
     * do anything here.
     */
    private void initTextStickerView()
    {
        text_sticker_view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                text_sticker_view.setLocked(false);
            }
        });

        text_sticker_view.setOnStickerOperationListener(new TextStickerView.OnStickerOperationListener()
        {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker)
            {

            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker)
            {
                text_sticker_view.hideControlIcons(true);
                // Only text stickers go through replace and invalidate on click; a clicked emoji
                // sticker only gets the control-icon call above.
                if (sticker instanceof TextSticker)
                {
                    text_sticker_view.replace(sticker);
                    text_sticker_view.invalidate();


                }
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker)
            {
                Log.d("Sticker", "onStickerDeleted");
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker)
            {

            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker)
            {

            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker)
            {

            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker)
            {

            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker)
            {

            }
        });
    }


    public void removeDrawableStickerBorder() {
        // Returns without effect if called before bindViews has bound the sticker view.
        if (text_sticker_view != null) {
            text_sticker_view.hideControlIcons(false);
        }
    }

    /**
     * Builds a new dialog on every call and rebinds edt_text to it, so onFontClick and the colour
     * picker always style the text field of the dialog currently open. The dialog can't be
     * cancelled; it closes only through the close icon or Done with non-empty text.
     */
    public void ShowTextDialog()
    {
        dialogText = new Dialog(this, R.style.StickerDialogStyle);
        dialogText.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogText.setCanceledOnTouchOutside(false);
        dialogText.setCancelable(false);
        dialogText.setContentView(R.layout.dialog_addtext);
        edt_text = dialogText.findViewById(R.id.edt_text);

        ImageView iv_closedialog = dialogText.findViewById(R.id.iv_closedialog);
        Button btn_done = dialogText.findViewById(R.id.btn_done);
        RecyclerView rvFontStyle = dialogText.findViewById(R.id.rvFontStyle);
        rvFontStyle.setLayoutManager(new GridLayoutManager(EditActivity.this,3));
        // The adapter gets this activity as its FontClick, so a tap on a font comes back to
        // onFontClick with the tapped index into fonts.
        rvFontStyle.setAdapter(new FontsAdapter(this,fonts,this));

        dialogText.findViewById(R.id.tvPickColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openColorPickerDialog();
            }
        });

        iv_closedialog.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialogText.dismiss();
            }
        });

        btn_done.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // The check uses the untrimmed text, so input made only of spaces passes here
                    // and is stored trimmed to an empty string.
                    if (edt_text.getText().toString().isEmpty())
                    {
                        Toast.makeText(EditActivity.this, "Please Insert Text First.", Toast.LENGTH_LONG).show();
                    }
                    else
                     {
                        AppConst.text = edt_text.getText().toString().trim();
                        // addTextSticker reads AppConst.text and resets it, so the text must be
                        // stored before this call.
                        addTextSticker();
                        dialogText.dismiss();
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });



        dialogText.show();

    }

    /**
     * Font file names under the assets folder "fonts/". onFontClick handles index 0 on its own
     * path and never reads that entry.
     */
    String[] fonts = {"", "font1.ttf", "font3.TTF", "font4.ttf",
            "font5.otf", "font7.ttf", "font8.ttf", "font9.otf",
            "font10.ttf", "font12.TTF", "font13.ttf", "font14.ttf",
            "font15.otf", "font16.ttf", "font17.ttf",
            "font18.otf", "font19.ttf", "font20.otf", "font21.ttf",
            "font22.ttf", "font23.otf", "font24.otf", "font25.ttf",
            "font29.otf", "font30.otf"};

    @Override
    public void onFontClick(int position) {
        if (position == 0) {
            edt_text.setTypeface(null);
            AppConst.typeface = null;
        } else {
            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/" + fonts[position]);
            edt_text.setTypeface(typeface);
            AppConst.typeface = typeface;
        }
    }

    /**
     * Opens a circular colour wheel that starts at white, with density 12 and a hex edit field.
     * Only the Select button commits the colour, to both the preview field and AppConst.color;
     * cancel leaves both unchanged.
     */
    private void openColorPickerDialog() {
        ColorPickerDialogBuilder
                .with(this)
                .initialColor(getResources().getColor(R.color.white))
                .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {

                    }
                })
                .setPositiveButton("Select", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        edt_text.setTextColor(selectedColor);
                        AppConst.color = selectedColor;
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .showColorEdit(true)
                .setColorEditTextColor(getResources().getColor(R.color.colorPrimary))
                .build()
                .show();
    }

    /**
     * Called from onTouch.removeBorder next to removeDrawableStickerBorder; unlike that method, it
     * has no null check, so it needs text_sticker_view bound.
     */
    public void removeTextStickerBorder()
    {
        text_sticker_view.hideControlIcons(false);
    }

    /**
     * Builds a text sticker from the AppConst values set by the dialog, then resets them. Text
     * becomes empty, colour WHITE and typeface null, so a later sticker made without picking a
     * colour or font uses those defaults.
     */
    public void addTextSticker() {

        TextSticker sticker = new TextSticker(this);
        sticker.setDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sticker_transparent_background));
        sticker.setText(AppConst.text);
        sticker.setTextColor(AppConst.color);
        sticker.setTypeface(AppConst.typeface);
        sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        sticker.resizeText();

        // The view is unlocked before adding, so the new sticker can be moved at once.
        text_sticker_view.setLocked(false);
        text_sticker_view.addSticker(sticker);
        text_sticker_view.hideControlIcons(true);


        AppConst.text = "";
        AppConst.color = Color.WHITE;
        AppConst.typeface = null;
    }

    /**
     * Draws the view and its children into a new ARGB_8888 bitmap of the view's current size,
     * including the children's rotation. At 1080 by 1440 pixels that is 4 bytes per pixel, about
     * 6.2 MB. A view not yet laid out has width 0, and Bitmap.createBitmap throws
     * IllegalArgumentException for that.
     */
    public Bitmap getBitmap(View v)
    {
        Bitmap mergedImages = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mergedImages);
        v.draw(canvas);
        return mergedImages;
    }

    public void saveFinalImage()
    {
        // The rendered frame is kept in the static Glob.finalBitmap before saving, so it stays set
        // even when the save fails.
        Glob.finalBitmap = getBitmap(main_frm);

        // A failed save stays on this screen, so nothing is shared that was not written.
        if (!saveImage(Glob.finalBitmap)) return;
        Intent intent = new Intent(this, ShareActivity.class);
        startActivity(intent);
        // The interstitial is requested after ShareActivity has been started.
        SplashActivity.showAdmobInterstitial();
    }

    public boolean saveImage(Bitmap finalBitmap)
    {

        // The folder sits under the external storage root and is named by Glob.app_name; mkdirs
        // creates it if needed and does nothing if it already exists.
        File myDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Glob.app_name);
        myDir.mkdirs();
        // The name uses second precision, so two saves in the same second get the same name and
        // the later one overwrites the earlier file.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fname = timeStamp + ".jpeg";
        File file = new File(myDir, fname);

        File src = file;
        File dst = new File(myDir, fname);
        src.renameTo(dst);

        String MyPath = "file://" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Glob.app_name + "/" + fname;

        /* Set Shared URI */
        Glob.shareUri = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Glob.app_name + "/" + fname;

        boolean written = false;
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 100. compress reports whether the encoding succeeded, and that
            // result is returned. The stream is still closed and the scan broadcast still sent
            // when compress returns false.
            written = finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // Asks the media scanner to index the new file so it shows up in gallery apps.
            Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file));
            this.sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while writing makes the method return false, so saveFinalImage stays
            // on this screen.
            return false;
        }
        return written;
    }
}
