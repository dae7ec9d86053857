/*
 * Controls reading the open book aloud through a bottom control panel, using either the iFlytek
 * synthesizer or the Android TextToSpeech engine. setUp opens the panel and builds the
 * synthesizer, whose TtsInitListener starts reading once it is ready. The Android path needs two
 * signals, onActivityResult (READY_ENGINE) and onInit (READY_LISTENER), before Initializer chooses
 * a language and starts. Reading is a chain: speakNextParagraph finds the next non-empty
 * paragraph, moves and highlights the view and returns its text, speak hands it to whichever
 * engine is ready, and completion advances currentParagraph. Static fields (tts, flybook, ttsState
 * and the flags) are shared with the listener classes.
 */
package org.geometerplus.android.fbreader;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.iflytek.speech.InitListener;
import com.iflytek.speech.SpeechSynthesizer;
import com.iflytek.speech.SynthesizerListener;

import java.util.HashMap;
import java.util.Locale;

import org.geometerplus.zlibrary.text.view.TextPosition;
import org.geometerplus.zlibrary.ui.androidfly.R;

final class TtsPopup extends PopupPanel implements
TextToSpeech.OnInitListener,
TextToSpeech.OnUtteranceCompletedListener {
	
	/**
	 * Inflated control panel view; null until createControlPanel runs, and setButtonClick and
	 * TtsInitListener look up buttons in it.
	 */
	View panelView = null;	
	
	/**
	 * Rebuilt in setUp and speak while not ready; each new instance reports back through
	 * initListener.
	 */
	SpeechSynthesizer synthesizer;
	
    /**
     * Android engine, static so listener classes can stop or shut it down; created in
     * onActivityResult and nulled by TtsStopListener.
     */
    static	TextToSpeech tts;
    /**
     * The activity used for every UI-thread post, dialog and intent; set by createControlPanel or
     * setUp.
     */
    static	Flybook flybook=null;
    /**
     * 1 once reading has started, 0 after the stop listener runs.
     */
    static 	int ttsState=0;
	
	private final org.geometerplus.fbreader.reader.ReaderApp app;
	final org.geometerplus.zlibrary.ui.androidfly.library.ZLAndroidLibrary bookLibrary;
	
	final org.geometerplus.zlibrary.core.application.KeyBindings keyBindings;
	/**
	 * True if volume-up had a binding when setUp ran; kept true across later setUp calls by the OR
	 * until closeTtsPopup.
	 */
	boolean volumeKeysScroll = false;
	/**
	 * -1 means no scroll mode has been saved.
	 */
	int savedScrollMode = -1;
	
	/**
	 * Set only by TtsInitListener on success and cleared by closeTtsPopup; chooses between
	 * speakNow and the Android engine in speak.
	 */
	boolean synthesizerReady = false;
	
	/**
	 * Two bit flags; READY_ALL is 3, reached when both are set in either order.
	 */
	private static int READY_ENGINE = 0x01;
	private static int READY_LISTENER = 0x02;
	private static int READY_ALL = READY_ENGINE | READY_LISTENER;

	// Initialization runs once both READY_ENGINE and READY_LISTENER are set.
	volatile int readyFlags;
	/**
	 * -1 until reading starts at the paragraph of the first word on screen.
	 */
	int currentParagraph = -1;
	/**
	 * Taken when reading starts and used as the upper bound for every paragraph loop.
	 */
	int paragraphCount;
	
	/**
	 * True after stopSpeaking halts the synthesizer, cleared by each speakNow.
	 */
	public static boolean stoppedManually = false;
	/**
	 * Once the download dialog is declined, speak no longer builds new synthesizers.
	 */
	public static boolean ttsCheckDeclined = false;
	
	/**
	 * Volatile because it is written by button and phone listeners and read in engine callbacks.
	 */
	private volatile boolean speaking = false;
	boolean started = false;
	
	/**
	 * Reset to false whenever setUp opens a hidden panel; update only tests it.
	 */
	private volatile boolean stopRequested;
	
	TtsPopup(org.geometerplus.fbreader.reader.ReaderApp application)
	{
		super(application);
		
		// The ReaderApp comes from the singleton, not the constructor argument, which goes only to
		// the superclass.
		app = org.geometerplus.fbreader.reader.ReaderApp.Instance();
		bookLibrary = (org.geometerplus.zlibrary.ui.androidfly.library.ZLAndroidLibrary) org.geometerplus.zlibrary.ui.androidfly.library.ZLAndroidLibrary.Instance();
		keyBindings = app.keyBindings();
	}
	
	public void setUp()
	{
		// Only a hidden or missing panel is opened; the position is remembered so it can be
		// restored later.
		if (panel == null || panel.getVisibility() == View.GONE) {
			stopRequested = false;

			rememberPosition();
			application.showPopup("TtsPopup");
		}
		
		if (flybook == null)
		{
			flybook = getFlybook();
		}
		
		// An already ready synthesizer is kept, so a second setUp while reading does not restart
		// it.
		if (synthesizer == null || !synthesizerReady)
		{
			synthesizer = new SpeechSynthesizer(flybook, initListener);
		}
		
		volumeKeysScroll |= app.hasActionForKey(KeyEvent.KEYCODE_VOLUME_UP, false);
		// Volume keys are unbound while reading so they cannot turn pages; StopTtsClickListener
		// restores them. A second start while reading keeps knowing they were bound.
		if (volumeKeysScroll) {
			keyBindings.bindKey(KeyEvent.KEYCODE_VOLUME_DOWN, false, "none");
			keyBindings.bindKey(KeyEvent.KEYCODE_VOLUME_UP, false, "none");
		}
	}

	/**
	 * Only the call that completes READY_ALL runs initialize; once all flags are set, further
	 * calls do nothing. Example: onInit first gives 2, then this gives 3 and starts reading.
	 */
	public void markEngineReady() {
		if (readyFlags != READY_ALL) {
			readyFlags |= READY_ENGINE;
			if (readyFlags == READY_ALL) {
				initialize();
			}
		}
	}

	/**
	 * May return null; Initializer then uses "zh".
	 */
	public String getLanguage() {
		return app.Model.Book.getLanguage();
	}
	
	/**
	 * Returns a new position with the same paragraph, element and char indexes.
	 */
	private org.geometerplus.zlibrary.text.view.TextPosition toViewPosition(TextPosition position) {
		return new org.geometerplus.zlibrary.text.view.TextPosition(position.ParagraphIndex, position.ElementIndex, position.CharIndex);
	}
	
	private TextPosition toPosition(org.geometerplus.zlibrary.text.view.WordCursor cursor) {
		return new TextPosition(cursor.getParagraphIndex(), cursor.getElementIndex(), cursor.getCharIndex());
	}
	
	/**
	 * Position of the first word on screen; its paragraph index is where reading starts.
	 */
	public TextPosition currentPosition() {
		return toPosition(app.getTextView().getStartCursor());
	}

	/**
	 * True when the page's end cursor sits at the end of the book's last paragraph.
	 */
	public boolean isAtEnd() {
		org.geometerplus.zlibrary.text.view.WordCursor cursor = app.getTextView().getEndCursor();
		return cursor.isEndOfParagraph() && cursor.getParagraphCursor().isLast();
	}

	public void clearHighlighting() {
		app.getTextView().clearHighlighting();
	}

	public int getParagraphCount() {
		return app.Model.getTextModel().getParagraphsNumber();
	}

	/**
	 * Moves the view to the position and repaints so the jump shows at once.
	 */
	public void setPosition(TextPosition position) {
		app.getTextView().gotoPosition(position.ParagraphIndex, position.ElementIndex, position.CharIndex);
		app.getViewWidget().repaint();
	}

	public void highlight(TextPosition from, TextPosition to) {
		app.getTextView().highlight(toViewPosition(from), toViewPosition(to));
	}
	
	@Override
	public String getId()
	{
		return "TtsPopup";
	}
	
	/**
	 * Requires panelView to be inflated.
	 */
	private void setButtonClick(int id, View.OnClickListener listener)
	{
		panelView.findViewById(id).setOnClickListener(listener);
	}
	
	/**
	 * Starts reading with the Android engine. The book language is used if the engine supports it;
	 * otherwise the device default, and then English, are tried. A message names the fallback.
	 * Example: a "de" book with no German data and an available device default reads in that
	 * default and names both languages.
	 */
	class Initializer {

		private Locale myLocale = Locale.ENGLISH;
		
		Initializer()
		{			
		}

		public void run() {	
			
			// Controls stay disabled during setup and are re-enabled only on success.
			setPlayingState(false);
			
			if (tts == null) {
				
				showMessage("TTS服务启动失败！");
				return;				
			}
			
			// Completions reach onUtteranceCompleted, which chains the next paragraph.
			tts.setOnUtteranceCompletedListener(TtsPopup.this);

			try {
				String language = getLanguage();
				System.out.println("tts:" + language);
				if (language == null) {
					language = "zh";
				}
				if ("other".equals(language)) {
					myLocale = Locale.getDefault();
					// A negative isLanguageAvailable result means the language is missing or
					// unsupported.
					if (tts.isLanguageAvailable(myLocale) < 0) {
						myLocale = Locale.ENGLISH;
					}
					showMessage(flybook.getText(R.string.language_is_not_set).toString().replace("%0", myLocale.getDisplayLanguage()));
				} else {
					Locale textLanguage = new Locale(language);
					if (tts.isLanguageAvailable(textLanguage) < 0) {
						myLocale = Locale.getDefault();
						if (tts.isLanguageAvailable(myLocale) < 0) {
							myLocale = Locale.ENGLISH;
						}
						showMessage(flybook.getText(R.string.no_data_for_language)
								.toString()
								.replace("%0", textLanguage.getDisplayLanguage())
								.replace("%1", myLocale.getDisplayLanguage()));
					} else {
						myLocale = textLanguage;
					}
				}

				tts.setLanguage(myLocale);

				// Reading starts at the paragraph of the first word on screen.
				currentParagraph = currentPosition().ParagraphIndex;
				paragraphCount = getParagraphCount();
				setPlayingState(true);
					// Scroll mode is saved and forced to 0 while reading; StopTtsClickListener
					// restores it.
					savedScrollMode = bookLibrary.scrollModeOption.getValue();
					bookLibrary.scrollModeOption.setValue(0);
					flybook.setTtsMode(true);
					setSpeaking(true);
					speak(speakNextParagraph());	
					
	       			org.geometerplus.fbreader.reader.ReaderApp.ttsStatus=1;
	       			ttsState=1;
					
			} catch (Exception e) {				
				setPlayingState(false);				
				showMessage(flybook.getText(R.string.initialization_error));				
				e.printStackTrace();
			}
		}
	}
	
	private InitListener initListener = new TtsInitListener(this);

	/**
	 * Replaced, and the old one unregistered, whenever createControlPanel rebuilds the panel.
	 */
	private PhoneStateListener phoneListener;
	
	private SynthesizerListener synthesizerListener = new TtsListener(this);
	
	 /**
	  * Posted to the UI thread, so it can be called from engine callbacks.
	  */
	 void showMessage(CharSequence message)
	{
		flybook.runOnUiThread(new ShowToastTask(this, message));
	}
	
    void speak(final String text)
    {
    	// Nothing is spoken once paused or stopped, even by a paragraph chain that was waiting.
    	if (!speaking)
    		return;
    	if (synthesizerReady)
    		speakNow(text);
    	else
    	{
    		// A new synthesizer reports to TtsInitListener, which can switch later calls to
    		// speakNow.
    		if (!ttsCheckDeclined)
    			synthesizer = new SpeechSynthesizer(flybook, initListener);
    		
    		HashMap<String, String> params = new HashMap<String, String>();
        	// onUtteranceCompleted continues only for this utterance id; without it, the chain
        	// ends after one paragraph.
        	params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "FlybookTTSPlugin");
        	// With neither engine ready, the text is dropped.
        	if (tts != null)
        		tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
    	}
    }
    
    /**
     * Control enabling is posted to the UI thread because callers may be on other threads.
     */
    void setPlayingState(boolean isReady)
	{
		flybook.runOnUiThread(new SetControlsEnabledTask(this, isReady));
	}
    
    /**
     * Precondition: synthesizerReady, so synthesizer has been built and initialized.
     */
    void speakNow(final String text)
    {
    	stoppedManually = false;    		
		synthesizer.startSpeaking(text, synthesizerListener);    		
    }
    
    /**
     * The flag changes at once; only the play/pause button swap waits for the UI thread.
     */
    void setSpeaking(final boolean isSpeaking)
    {
    	speaking = isSpeaking;
    	flybook.runOnUiThread(new SetPlayPauseVisibleTask(this, isSpeaking));
    }
    
    
    /**
     * Runs Initializer synchronously on the calling thread, which is the thread of the last ready
     * signal.
     */
    private void initialize()
	{		
		final Initializer initializer = new Initializer();
		initializer.run();
	}
    
    private void highlightCurrent()
    {
    	// Integer.MAX_VALUE as the end element highlights the whole paragraph. Out of range, the
    	// highlighting is cleared instead.
    	if (currentParagraph >= 0 && currentParagraph < paragraphCount)
			highlight(new TextPosition(currentParagraph, 0, 0), new TextPosition(currentParagraph, Integer.MAX_VALUE, 0));
    	else
    	{
    		//如果没有文字：
    		this.clearHighlighting();    		
    	}
    }
    
    /**
     * The flag is cleared first, so any paragraph chain still running speaks nothing more.
     */
    final void stopSpeaking()
    {
    	setSpeaking(false);
    	
    	if (tts != null && tts.isSpeaking()) {
			tts.stop();
		}
		
		if (synthesizerReady && synthesizer != null && synthesizer.isSpeaking())
		{
			// Marked only when the synthesizer was actually speaking.
			stoppedManually = true;
			synthesizer.stopSpeaking(synthesizerListener);
		}
    }
    
    /**
     * Called when the panel is closed: the next start builds a new synthesizer and so reads from
     * the page then shown and looks at the key bindings afresh, only a started reading gives the
     * scroll mode back, and the screen may turn off again.
     */
    final void closeTtsPopup()
    {
    	synthesizerReady = false;
    	savedScrollMode = -1;
    	volumeKeysScroll = false;
    	flybook.setTtsMode(false);
    }
    
    /**
     * Opens the system text-to-speech settings, using the settings action above API 10 and the
     * explicit settings component on older systems. A missing settings activity is ignored; other
     * errors are printed.
     */
    final void openTtsSettings()
	{
		try {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				Intent intent = new Intent();
				intent.setAction("com.android.settings.TTS_SETTINGS");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try 
				{
					flybook.startActivity(intent);
				} catch (ActivityNotFoundException ex) {							
				} 
			} else {
				Intent intent = new Intent("/");
				ComponentName cm = new ComponentName("com.android.settings", "com.android.settings.TextToSpeechSettings");
				intent.setComponent(cm);
				intent.setAction("android.intent.action.VIEW");
				flybook.startActivityForResult(intent, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Searches backward for the nearest non-empty paragraph; if none exists, currentParagraph is
     * unchanged. Example: current 5, paragraph 4 empty and 3 with text gives 3. The view jumps
     * there only when the screen starts at or after it. Nothing is spoken.
     */
    final void previousParagraph()
    {
		for(int i = currentParagraph - 1; i >= 0; i--)
		{
			String strFix = getParagraphText(i);
			
			if (strFix != null && strFix.length() > 0)
			{
				currentParagraph = i;
				break;
			}
		}
		
		if (currentPosition().ParagraphIndex >= currentParagraph) {
			setPosition(new TextPosition(currentParagraph, 0, 0));
		}
		highlightCurrent();
	    flybook.runOnUiThread(new EnableTtsButtonsTask(this));		 
    }
    
    /**
     * Sleeps 900 ms on the calling thread before each paragraph. It then skips empty paragraphs
     * from currentParagraph. Example: 7 empty and 8 with text sets 8 and returns its text. When
     * the end is reached, it returns "" and disables the buttons.
     */
    final String speakNextParagraph() {
		String text = "";
		try {
			Thread.sleep(900);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		String strFix = "";
		while (currentParagraph < paragraphCount) {
			strFix = getParagraphText(currentParagraph);
			if (strFix != null && strFix.length() > 0)
			{
				text = strFix;
				break;
			}
			else
				currentParagraph++;
		}
		
		// The view is not moved while the book's last page is showing.
		if (!"".equals(text) && !isAtEnd()) {
			setPosition(new TextPosition(currentParagraph, 0, 0));
		}
		highlightCurrent();
		// Reaching paragraphCount means there is no text left to read.
		if (currentParagraph >= paragraphCount) {
			flybook.runOnUiThread(new DisableTtsButtonsTask(this));
		}
		
		return text;
	}
    
    /**
     * Walks paragraph index from a copy of the current cursor. Only TextWord elements are joined, with a
     * space after those whose Length exceeds 1; otherwise the result is "".
     */
    public String getParagraphText(int index)
    {
    	StringBuffer buffer = new StringBuffer();
    	// A copy of the start cursor, so walking it leaves the view's cursor unchanged.
    	org.geometerplus.zlibrary.text.view.WordCursor position = new org.geometerplus.zlibrary.text.view.WordCursor(app.getTextView().getStartCursor());
        position.moveToParagraph(index);
        position.moveToParagraphStart();
        do
        {
            // The end is checked before reading an element, so an empty paragraph gives "".
            if(position.isEndOfParagraph())
                break;
            org.geometerplus.zlibrary.text.view.TextElement element = position.getElement();
            
            if(element instanceof org.geometerplus.zlibrary.text.view.TextWord) 
            {
            	// Example: a word of length 2 such as "Hi" adds "Hi ", while a length-1 element
            	// such as "," adds "," with no space.
            	if (((org.geometerplus.zlibrary.text.view.TextWord)element).Length > 1)
            		buffer.append(element.toString() + " ");
            	else
            		buffer.append(element.toString());
            	
            }
            
            position.nextWord();
        } while(true);
        
        return buffer.toString();        
    }

	/**
	 * Neither branch does anything, so updates have no effect.
	 */
	@Override
	protected void update() {
		if (!stopRequested) {
			
		}
	}

	/**
	 * Ignores the request and result codes. It builds the Android engine with this as its init
	 * listener, then sets the engine bit; onInit may arrive later and set the other bit.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{   
		tts = new TextToSpeech(flybook, this); 
		started = true;
		markEngineReady();
	}
	
	@Override
	public void onInit(int status) {
		// A failed engine is not marked ready: the error shows and nothing is read.
		if (status != TextToSpeech.SUCCESS) {
			showMessage(flybook.getText(R.string.initialization_error));
		} else if (readyFlags != READY_ALL) {
			readyFlags |= READY_LISTENER;
			if (readyFlags == READY_ALL) {
				initialize();
			}
		}
	}
	
	/**
	 * On this plugin's utterance while speaking, it advances one paragraph and speaks the next. It
	 * stops once the index reaches paragraphCount. Any other utterance, or a completion after a
	 * pause, only clears the speaking flag.
	 */
	@Override
	public void onUtteranceCompleted(String utteranceId) 
	{
		if (speaking && "FlybookTTSPlugin".equals(utteranceId)) 
		{
			currentParagraph++;				
			speak(speakNextParagraph());
			if (currentParagraph >= paragraphCount)
			{
				stopSpeaking();			
			}
		}
		else {
			setSpeaking(false);					
		}		
	}

	@Override
	public void createControlPanel(Flybook activity, RelativeLayout main)
	{
		// The panel is rebuilt only when there is none or the activity changed; each rebuild
		// replaces the phone listener of the one before.
		if (panel == null || activity != panel.getActivity()) {
			flybook = activity;
			flybook.ttsPopup = this;
			panel = new ControlPanel(activity, main, PanelPosition.Bottom, true);
			panelView = activity.getLayoutInflater().inflate(R.layout.control_panel, panel, false);
			// Button_previous_paragraph is wired to RestartTtsClickListener.
			setButtonClick(R.id.button_set, new SetButtonListener(this));
			setButtonClick(R.id.button_previous_paragraph, new RestartTtsClickListener(this));
			setButtonClick(R.id.button_next_paragraph, new NextParagraphListener(this));
			setButtonClick(R.id.button_close, new StopTtsClickListener(this));
			setButtonClick(R.id.button_pause, new TtsPauseListener(this));
			setButtonClick(R.id.button_play, new TtsPlayListener(this));

			// The old phone listener is detached with LISTEN_NONE before the new one is
			// registered, so only one listens for calls.
			final TelephonyManager telephony = (TelephonyManager)flybook.getSystemService(Context.TELEPHONY_SERVICE);
			if (phoneListener != null)
				telephony.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			phoneListener = new TtsPhoneStateListener(this);
			telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

			// A new panel starts paused with its controls disabled.
			setSpeaking(false);
			setPlayingState(false);

			panel.addView(panelView);
		}
	}

	@Override
	protected void show() {
		super.show();
	   			// Marks reading as active whenever the panel is shown, and enables the controls
	   			// only if a panel exists.
	   			org.geometerplus.fbreader.reader.ReaderApp.ttsStatus=1;
	   			if (panel!=null){
	   				setPlayingState(true);		
				}
		
		// Only logs.
		if (ttsState==1)
			System.out.println("tts show_:"+panel);
	}
}
