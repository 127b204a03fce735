/*
 * Edits the name, number and SIM choice behind a home-screen call shortcut. The caller passes
 * these in extras, and the screen shows them with the contact photo looked up by number. When the
 * name or number has changed, saving removes the old launcher shortcut and its entry in the
 * LoadSaveListWidget file. It then installs a new shortcut, using a round cropped photo with a
 * phone badge, or a stock icon when PHOTO is null. The SIM choice is written to preferences under
 * the number as typed, whether or not anything else changed.
 */
package ua.com.garvabex.quickcallandsms;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import layout.DialogSimNum;
import layout.Global;
import layout.PrefsName;

public class EditActivity extends AppCompatActivity
{
    /**
     * Name and number as received. The save handler compares the fields against them, and the old
     * shortcut is removed using these values.
     */
    private String NAME;
    private String NUMBER;
    private Bitmap PHOTO;
    /**
     * Spinner index, taken as the extra plus one, so -1, 0 or 1 selects ask, SIM 1 or SIM 2. A
     * missing extra gives 0 and so selects index 1.
     */
    private int SIM;
    /**
     * Side in pixels of the last icon built from a photo. It is static, so it is shared across
     * instances.
     */
    static int sizePhoto;
    private RoundedImageView user_photo;
    private Button edit_save_button;
    private EditText edit_name, edit_number;
    private Spinner sim_variant;
    private Context context;
    private Toolbar toolbar;

    @Override
    protected void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_edit );
        context = this;
        //настройка толбара
        toolbar = (Toolbar) findViewById( R.id.tool_bar );
        setSupportActionBar( toolbar );
        toolbar.setTitleTextColor( Color.WHITE );
        if( getSupportActionBar() != null )
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled( true );
            getSupportActionBar().setDisplayShowHomeEnabled( true );
        }
        toolbar.setNavigationOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                finish();
            }
        } );
        //получаем данные(пере сохраняем Переданные данные в другие переменные)

        Intent intent = getIntent();
        NAME = intent.getStringExtra( PrefsName.EXTRA_NAME );
        getSupportActionBar().setTitle( NAME );
        SIM = intent.getIntExtra( PrefsName.EXTRA_SIM, 0 ) + 1;
        // Numbers arrive with '#' written as "%23". It is turned back into '#' before display and
        // the photo lookup, so NUMBER and the text field hold the '#' form.
        NUMBER = intent.getStringExtra( PrefsName.EXTRA_NUMBER ).replaceAll( "%23", "#" );
        //Устанавливаем начальное значение Фото
        PHOTO = retrieveContactPhoto( context, NUMBER );
        user_photo = (RoundedImageView) findViewById( R.id.user_photo );
        user_photo.setImageBitmap( PHOTO );
        edit_name = (EditText) findViewById( R.id.edit_name );
        edit_number = (EditText) findViewById( R.id.edit_number );
        edit_name.setText( NAME );
        edit_number.setText( NUMBER );

        //спинер впобора сим
        sim_variant = (Spinner) findViewById( R.id.sim_variant );
        ArrayList< String> list = new ArrayList< String>();
        // The order matters: positions 0, 1 and 2 line up with the SIM values -1, 0 and 1 through
        // the +1 shift on load and the -1 shift on save.
        list.add( context.getResources().getString( R.string.sim_var_ask ) );
        list.add( context.getResources().getString( R.string.sim_var_1 ) );
        list.add( context.getResources().getString( R.string.sim_var_2 ) );
        ArrayAdapter< String> dataAdapter = new ArrayAdapter< String>( getApplicationContext(), R.layout.simple_spinner_dropdown_item, list );
        dataAdapter.setDropDownViewResource( R.layout.simple_spinner_dropdown_item );
        sim_variant.setAdapter( dataAdapter );

        sim_variant.setSelection( SIM );

        sim_variant.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected( AdapterView< ?> parent, View view, int position, long id )
            {

            }

            @Override
            public void onNothingSelected( AdapterView< ?> parent )
            {

            }
        } );
        //сохраняем
        edit_save_button = (Button) findViewById( R.id.edit_save_button );
        edit_save_button.setOnClickListener( new View.OnClickListener()
        {
            // On save, a changed shortcut is replaced first. The SIM preference is then written
            // with the number text as key and the spinner position minus one as value, e.g.
            // position 2 stores 1. After that, MainActivity.ReloadAdapter is called and the
            // activity finishes.
            @Override
            public void onClick( View v )
            {
                //проверяем менялось ли имя или номер
                boolean result_flag = NAME.equals( edit_name.getText()
                        .toString() ) & NUMBER.equals( edit_number.getText()
                        .toString() );
                // Removal uses the old NAME and NUMBER, so the launcher and the list drop the
                // shortcut made from them before the new one is added.
                if( !result_flag )
                {
                    //удаляем предыдущий шорткат
                    UninstalWidget( NAME, NUMBER );
                    //проверяем фото
                    if( PHOTO == null )
                    {
                        //если фото нет, то загружаем стандартное
                        Intent.ShortcutIconResource sir = Intent.ShortcutIconResource.fromContext( context, R.drawable.user_call );
                        // Both branches pass the edited text, so the new shortcut and its list
                        // entry carry the new name and number.
                        ShortcutIcon( sir, edit_name.getText()
                                .toString(), edit_number.getText()
                                .toString() );
                    }
                    else
                    {
                        //если фото есть, то сохраняем его
                        ShortcutIcon( getCroppedBitmap( PHOTO ), edit_name.getText()
                                .toString(), edit_number.getText()
                                .toString() );
                    }
                }
                //сохраняем настройки
                Global.getPrefs( context ).edit()
                      .putInt( edit_number.getText()
                              .toString(), sim_variant.getSelectedItemPosition() - 1 )
                      .apply();
                MainActivity.ReloadAdapter();
                finish();
            }
        } );
    }

    /**
     * Clears the pixels outside a centered circle of diameter min(width, height), cuts the result
     * to that square and adds a phone badge a third of its width. For a 300x200 photo, the circle
     * has radius 100 at (150, 100), the crop starts at x = 50 and is 200x200, and the badge is
     * 66x66.
     */
    private Bitmap getCroppedBitmap( Bitmap bitmap )
    {
        Bitmap output = Bitmap.createBitmap( bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888 );
        Canvas canvas = new Canvas( output );
        final Paint paint = new Paint();
        final Rect rect = new Rect( 0, 0, bitmap.getWidth(), bitmap.getHeight() );
        paint.setAntiAlias( true );
        canvas.drawARGB( 0, 0, 0, 0 );
        paint.setColor( 0xff424242 );
        canvas.drawCircle( bitmap.getWidth() / 2, bitmap.getHeight() / 2, Math.min( bitmap.getWidth(), bitmap.getHeight() ) / 2, paint );
        // SRC_IN keeps the photo only where the circle was painted, so the circle acts as a mask
        // and its colour never shows.
        paint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.SRC_IN ) );
        canvas.drawBitmap( bitmap, rect, rect, paint );
        Bitmap out;

        // crop the circle to a centered square
        if( output.getWidth() >= output.getHeight() )
        {

            out = Bitmap.createBitmap( output, output.getWidth() / 2 - output.getHeight() / 2, 0, output.getHeight(), output.getHeight() );

        }
        else
        {

            out = Bitmap.createBitmap( output, 0, output.getHeight() / 2 - output.getWidth() / 2, output.getWidth(), output.getWidth() );
        }
        // Since out is square, width/3 serves for both sides.
        int dw = out.getWidth() / 3;
        int dh = out.getWidth() / 3;
        // you need to create scal bitmap
        BitmapFactory.Options o = new BitmapFactory.Options();
        Bitmap badge = Bitmap.createScaledBitmap( BitmapFactory.decodeResource( context.getResources(), R.drawable.phone, o ), dw, dh, true );
        return createSingleImageFromMultipleImages( out, badge );
    }

    /**
     * Draws the second image over the first, offset by twice the second's width on both axes. With
     * a badge a third as wide as the base, this puts it in the lower-right third, e.g. a 66 px
     * badge at (132, 132) on a 200 px base.
     */
    private static Bitmap createSingleImageFromMultipleImages( Bitmap firstImage, Bitmap secondImage )
    {
        Bitmap result = Bitmap.createBitmap( firstImage.getWidth(), firstImage.getHeight(), firstImage.getConfig() );
        Canvas canvas = new Canvas( result );
        canvas.drawBitmap( firstImage, 0f, 0f, null );
        canvas.drawBitmap( secondImage, ( secondImage.getWidth() * 2 ), ( secondImage.getWidth() * 2 ), null );
        return result;
    }

    /**
     * Installs a shortcut with a stock icon whose launch intent opens DialogSimNum with the number
     * and the title. The Bitmap overload and UninstalWidget build this intent the same way. After
     * the broadcast, the pair is appended to the saved list.
     */
    private void ShortcutIcon( Intent.ShortcutIconResource sir, String NAME, String NUMBER )
    {
        Intent shortcutIntent = new Intent( context, DialogSimNum.class );
        shortcutIntent.putExtra( PrefsName.DIALOG_NUMBER, NUMBER );
        shortcutIntent.putExtra( PrefsName.DIALOG_TITLE, NAME );
        shortcutIntent.setAction( Intent.ACTION_VIEW );
        shortcutIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        shortcutIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );

        Intent addIntent = new Intent();
        addIntent.putExtra( Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent );
        addIntent.putExtra( Intent.EXTRA_SHORTCUT_NAME, NAME );
        addIntent.putExtra( Intent.EXTRA_SHORTCUT_ICON_RESOURCE, sir );
        // duplicate=false asks the launcher not to add a second shortcut with the same name and
        // intent.
        addIntent.putExtra( "duplicate", false );
        addIntent.setAction( "com.android.launcher.action.INSTALL_SHORTCUT" );
        getApplicationContext().sendBroadcast( addIntent );
        SaveWidgetList( NAME, NUMBER );
    }

    /**
     * Loads the whole list, appends one entry with SIM "0", and writes the full list back.
     */
    private void SaveWidgetList( String NAME, String NUMBER )
    {
        ArrayList< ItemWidget> list = LoadSaveListWidget.LoadList( context );
        ItemWidget item = new ItemWidget( NAME, NUMBER, "0" );
        list.add( item );
        LoadSaveListWidget.SaveList( context, list );
    }

    /**
     * getLauncherLargeIconSize exists only from API 11, so the caller checks the SDK version
     * first.
     */
    @TargetApi( Build.VERSION_CODES.HONEYCOMB )
    private int launcherLargeIconSize()
    {
        ActivityManager manager = (ActivityManager) getSystemService( ACTIVITY_SERVICE );
        return manager.getLauncherLargeIconSize();
    }

    /**
     * The icon side is the larger of the framework app_icon_size and the launcher's large icon
     * size, e.g. 72 and 96 give 96. The photo is scaled to that square.
     */
    private void ShortcutIcon( Bitmap photo, String NAME, String NUMBER )
    {

        //получение размера дефолтного шорткута
        int default_size = (int) getResources().getDimension( android.R.dimen.app_icon_size );
        int size_from_system = 0;
        //проверка версии для получения паспортного размера иконок
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
        {
            size_from_system = launcherLargeIconSize();
        }
        sizePhoto = size_from_system > default_size ? size_from_system : default_size;
        Bitmap shortcutIcon;
        shortcutIcon = Bitmap.createScaledBitmap( photo, sizePhoto, sizePhoto, true );
        Intent shortcutIntent = new Intent( context, DialogSimNum.class );
        shortcutIntent.putExtra( PrefsName.DIALOG_NUMBER, NUMBER );
        shortcutIntent.putExtra( PrefsName.DIALOG_TITLE, NAME );
        shortcutIntent.setAction( Intent.ACTION_VIEW );
        shortcutIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        shortcutIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );

        Intent addIntent = new Intent();
        addIntent.putExtra( Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent );
        addIntent.putExtra( Intent.EXTRA_SHORTCUT_NAME, NAME );
        addIntent.putExtra( Intent.EXTRA_SHORTCUT_ICON, shortcutIcon );
        addIntent.putExtra( "duplicate", false );
        addIntent.setAction( "com.android.launcher.action.INSTALL_SHORTCUT" );
        getApplicationContext().sendBroadcast( addIntent );
        SaveWidgetList( NAME, NUMBER );

    }

    /**
     * Rebuilds the launch intent with the same component, extras, action and flags used at
     * install, so the uninstall broadcast describes the same shortcut.
     */
    private void UninstalWidget( String NAME, String NUMBER )
    {
        Intent shortcutIntent = new Intent( context, DialogSimNum.class );
        shortcutIntent.putExtra( PrefsName.DIALOG_NUMBER, NUMBER );
        shortcutIntent.putExtra( PrefsName.DIALOG_TITLE, NAME );
        shortcutIntent.setAction( Intent.ACTION_VIEW );
        shortcutIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        shortcutIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        Intent addIntent = new Intent();
        addIntent.putExtra( Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent );
        addIntent.putExtra( Intent.EXTRA_SHORTCUT_NAME, NAME );
        addIntent.putExtra( "duplicate", true );
        addIntent.setAction( "com.android.launcher.action.UNINSTALL_SHORTCUT" );
        context.sendBroadcast( addIntent );
        // Rewrites the list without the matching entry, keeping every other entry in the order
        // LoadList returned.
        ArrayList< ItemWidget> saved = LoadSaveListWidget.LoadList( context );

        ArrayList< ItemWidget> kept = new ArrayList< ItemWidget>();
        for( int i = 0; i < saved.size(); i++ )
        {
            // Only the entry with both this name and this number goes; the stored number may still
            // hold "%23" for the '#' that NUMBER shows.
            if( !saved.get( i )
                       .getName()
                       .equals( NAME ) || !saved.get( i )
                       .getNumber().replaceAll( "%23", "#" )
                       .equals( NUMBER ) )
            {
                kept.add( saved.get( i ) );
            }
        }
        LoadSaveListWidget.SaveList( context, kept );
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // The toolbar's Up arrow behaves like Back.
        onBackPressed();
        return true;
    }

    /**
     * Looks up the contact by phone number through PhoneLookup and returns its photo. It returns
     * the user_p drawable when no row matches or the contact has no photo stream. If several rows
     * match, the loop keeps the last row's _ID.
     */
    public static Bitmap retrieveContactPhoto( Context context, String contactNumber )
    {
        ContentResolver contentResolver = context.getContentResolver();
        String contactId = null;

        // Uri.encode escapes characters such as '#' so the whole number forms one path segment.
        Uri uri = Uri.withAppendedPath( ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode( contactNumber ) );
        String[] projection =
        {
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup._ID
        };

        Cursor cursor = contentResolver.query( uri, projection, null, null, null );

        if( cursor != null )
        {
            while( cursor.moveToNext() )
            {
                contactId = cursor.getString( cursor.getColumnIndexOrThrow( ContactsContract.PhoneLookup._ID ) );
            }
            cursor.close();
        }

        Bitmap photo = BitmapFactory.decodeResource( context.getResources(), R.drawable.user_p );
        if( contactId != null )
        {
            try
            {
                InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream( context.getContentResolver(),
                        ContentUris.withAppendedId( ContactsContract.Contacts.CONTENT_URI, Long.parseLong( contactId ) ) );

                // A null stream means the contact has no photo, so the default bitmap stays.
                if( inputStream != null )
                {
                    photo = BitmapFactory.decodeStream( inputStream );
                    inputStream.close();
                }
            } catch( IOException e )
            {
                e.printStackTrace();
            }
        }

        return photo;
    }
}
