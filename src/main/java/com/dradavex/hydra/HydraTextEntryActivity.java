/*
 * Shows a single-line text field whose default text, hint, length limits, character limit,
 * password masking and back-key behaviour come from the starting intent's extras. onCreate reads
 * the extras first, then builds the view from them. On Done, Go or Enter the text is checked
 * against the length bounds. Valid text ends the activity with the text as its result and also
 * queues it to HydraGame. Invalid text keeps the field open, with an alert if one was given. If
 * the activity is destroyed without a valid entry, a cancel is reported through the same two
 * channels.
 */
package com.dradavex.hydra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class HydraTextEntryActivity extends Activity
{
  public static final int RESULT_CODE = 27960;
  
  private static final String LOG_TAG = "HydraText";

  /**
   * Keys of the extras the caller sets. USER_LABEL is the key of the returned text.
   */
  public static final String MIN_LEN_LABEL = "minLimit";
  public static final String MAX_LEN_LABEL = "maxLimit";
  public static final String USER_LABEL    = "userText";
  public static final String TITLE_LABEL   = "titleText";
  public static final String DEFAULT_TEXT_LABEL = "defaultText";
  public static final String INVALID_TEXT_LABEL = "invalidText";
  public static final String LIMIT_CHARS_LABEL = "limitChars";
  public static final String ALLOW_CANCEL_LABEL = "allowCancel";
  public static final String IS_PASSWORD_LABEL = "isPassword";

  private EditText editText;

  /**
   * Used, selected, when the caller passes no default text.
   */
  private String  defaultText = "default text";
  private String  titleText   = "";
  private String  invalidText = "";
  /**
   * -1 means that bound is not set. hasLimit becomes true when either bound is set.
   */
  private int     minLength   = -1;
  private int     maxLength   = -1;
  private boolean limitChars  = false;
  private boolean allowCancel = false;
  private boolean isPassword  = false;
  private boolean hasLimit    = false;

  /**
   * Set by finishActivity so that onDestroy does not also report a cancel.
   */
  private boolean finishedActivity = false;

  @Override
  protected void onCreate(Bundle savedInstance)
  {
    Log.d(LOG_TAG, "Activity ("+this+") Created ...");
      
    super.onCreate(savedInstance);

    // This must run before createView, because setupEditText reads the fields it fills.
    getIntentData(getIntent().getExtras());

    setContentView(createView());
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();

    // Any destroy before a valid entry, including an allowed back press, reports a cancel.
    if(!finishedActivity)
    {
      cancelActivity();
    }
  }

  protected boolean getIntentData(Bundle extras)
  {
    if(extras != null)
    {
      String str = extras.getString(DEFAULT_TEXT_LABEL);
      if(str != null)
      {
        defaultText = str;
      }

      str = extras.getString(TITLE_LABEL);
      if(str != null)
      {
        titleText = str;
      }

      str = extras.getString(INVALID_TEXT_LABEL);
      if(str != null)
      {
        invalidText = str;
      }

      // A missing key keeps the field's current default.
      minLength   = extras.getInt(MIN_LEN_LABEL, minLength);
      maxLength   = extras.getInt(MAX_LEN_LABEL, maxLength);
      limitChars  = extras.getBoolean(LIMIT_CHARS_LABEL, limitChars);
      allowCancel = extras.getBoolean(ALLOW_CANCEL_LABEL, allowCancel);
      isPassword  = extras.getBoolean(IS_PASSWORD_LABEL, isPassword);

      // Computed only when extras exist. Without extras it stays false and validText accepts any
      // text.
      hasLimit = (maxLength != -1 || minLength != -1);

      Log.d(LOG_TAG, "BundleData:\n"+
          "\t"+DEFAULT_TEXT_LABEL+": "+(isPassword ? "*HIDDEN*" : defaultText)+"\n"+
          "\t"+TITLE_LABEL+": "+titleText+"\n"+
          "\t"+MIN_LEN_LABEL+": "+minLength+"\n"+
          "\t"+MAX_LEN_LABEL+": "+maxLength+"\n"+
          "\t"+LIMIT_CHARS_LABEL+": "+limitChars+"\n"+
          "\t"+ALLOW_CANCEL_LABEL+": "+allowCancel+"\n"+
          "\t"+IS_PASSWORD_LABEL+": "+isPassword);

      return true;
    }
    
    return false;
  }

  protected View createView()
  {
    RelativeLayout layout = new RelativeLayout(this);

    editText = new EditText(this);
    setupEditText();

    layout.addView(editText);

    return layout;
  }

  protected void setupEditText()
  {
    editText.setMinLines(1);
    editText.setMaxLines(1);
    editText.setMinEms(4);

    ArrayList<InputFilter> filters = new ArrayList<>();

    // A max of 0 blocks all typing. A max of -1 adds no length filter.
    if(maxLength >= 0)
    {
      filters.add(new InputFilter.LengthFilter(maxLength));
    }
    
    if(limitChars)
    {
      // Reject any input containing characters outside printable ASCII
      filters.add(
          new InputFilter()
          {
            @Override
            public CharSequence filter(CharSequence source,
                int start, int end, Spanned dest,
                int dstart, int dend)
            {
              // Returning "" drops the whole inserted chunk, so pasting "a\tb" inserts nothing
              // because tab is 0x09. Returning null keeps the input unchanged.
              for(int i = start; i < end; ++i)
              {
                if(source.charAt(i) < 0x20 ||
                    source.charAt(i) >= 0x7F)
                {
                  return "";
                }
              }
              
              return null;
            }
          });
    }
    
    // Replaces any filters the field had before.
    editText.setFilters(filters.toArray(new InputFilter[filters.size()]));

    if(isPassword)
    {
      editText.setTransformationMethod(new PasswordTransformationMethod());
    }
    // setRawInputType only tells the keyboard what type of text to expect. Unlike setInputType, it
    // does not replace the key listener or the password transformation set above.
    int inputType =
        InputType.TYPE_CLASS_TEXT |
        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
        InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
    editText.setRawInputType(inputType);
    editText.setText(defaultText);
    // Selecting the default text lets the first keystroke replace it.
    editText.selectAll();
    // The title appears only as a hint while the field is empty.
    editText.setHint(titleText);    

    // Chooses the Go or Done keyboard action depending on HydraGame.isKindleFire().
    editText.setImeOptions(HydraGame.isKindleFire() ? EditorInfo.IME_ACTION_GO : EditorInfo.IME_ACTION_DONE);

    editText.setOnEditorActionListener(
        new TextView.OnEditorActionListener()
        {
          @Override
          public boolean onEditorAction(TextView v,
                                        int actionId, KeyEvent event)
          {
            // Soft-keyboard actions pass a null event, while a hardware Enter is accepted only on
            // key-up, so one press is handled once.
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_GO   ||
                (event != null && event.getAction() == KeyEvent.ACTION_UP && 
                 event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
            {
              final CharSequence userText = editText.getText();

              if(validText(userText))
              {
                Log.d(LOG_TAG, "Valid user Text '"+(isPassword ? "*HIDDEN*" : userText)+"'");

                finishActivity(userText.toString());
              }
              else
              {
                Log.d(LOG_TAG, "Error: Invalid user Text '"+(isPassword ? "*HIDDEN*" : userText)+"'");

                // With no invalid-text message, rejected text gives no feedback and the field
                // stays open.
                if(invalidText != null && invalidText.length() > 0)
                {
                  runOnUiThread(new Runnable(){
                    @Override
                    public void run()
                    {
                      AlertDialog.Builder builder = new AlertDialog.Builder(HydraTextEntryActivity.this);
                      builder.setMessage(invalidText);
                      builder.setCancelable(false);
                      builder.setPositiveButton("OK", null);
                      AlertDialog alert = builder.create();
                      alert.show();
                    }
                  });
                }
              }
            }
            // Every editor action is consumed, even ones not checked above.
            return true;
         }
        });
  }

  /**
   * For example, with min 3 and max 8, "ab" fails because 2 < 3 and "abcd" passes. With only max 8
   * set, min stays -1, so empty text passes.
   */
  protected boolean validText(CharSequence text)
  {
    // A negative limit means that bound is not set
    return (!hasLimit || (text.length() >= minLength && (maxLength < 0 || text.length() <= maxLength)));
  }

  protected void finishActivity(final String result)
  {
    // Set before finish so that onDestroy skips the cancel.
    finishedActivity = true;
    
    Intent intent = new Intent();
    intent.putExtra(USER_LABEL, result);
    setResult(RESULT_OK, intent);

     // The result is handed to HydraGame through its event queue rather than by a direct call from
     // this UI callback.
     HydraGame.GetInstance().queueEvent(
        new Runnable()
        {
          @Override
          public void run()
          {
            HydraGame.GetInstance().sendMsgKeyboardEntryResult(result,false);
          }
        });

    finish();
  }

  protected void cancelActivity()
  {
    setResult(RESULT_CANCELED);

    HydraGame.GetInstance().queueEvent(
        new Runnable()
        {
          @Override
          public void run()
          {
            // An empty string with the flag set to true is how a cancel is reported.
            HydraGame.GetInstance().sendMsgKeyboardEntryResult("",true);
          }
        });

    finish();
  }

  @Override
  public void onBackPressed()
  {
    // Both this and onKeyDown block back when cancelling is not allowed. When it is allowed, the
    // default back handling finishes the activity and onDestroy reports the cancel.
    if(allowCancel)
    {
      super.onBackPressed();
    } else {
      Log.d(LOG_TAG, "User pressed back but not allowed to cancel");
    }
  }

  @Override
  public boolean onKeyDown(int keycode, KeyEvent event)
  {
    if(keycode == KeyEvent.KEYCODE_BACK)
    {
      if(!allowCancel)
      {
        Log.d(LOG_TAG, "User pressed back but not allowed to cancel");
        return true;
      }
    }
    return super.onKeyDown(keycode,event);
  }
}
