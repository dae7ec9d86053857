/*
 * Drives the reader's read-aloud panel, its text search and two speech client classes under
 * Robolectric. Most tests write a small book to the books directory, open it in the reader and
 * press the panel's buttons. They then play the engine's part by hand: the newest TextToSpeech
 * instance is reached through its shadow and told that it has started, and the main looper is
 * idled so that posted work, such as moving to the next paragraph, runs. Static state of TtsPopup
 * and ReaderApp outlives one activity, so it is reset before each test. The speech client tests
 * bind real services, which a system property turns on for each test.
 */
package org.geometerplus.android.fbreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.business.speech.IRecognitionListener;
import com.iflytek.business.speech.ITtsListener;
import com.iflytek.business.speech.SpeechRemoteUtil;
import com.iflytek.speech.MusicRecognizer;
import com.iflytek.speech.RecognizerListener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.library.BooksDatabase;
import org.geometerplus.fbreader.Paths;
import org.geometerplus.fbreader.reader.ReaderApp;
import org.geometerplus.zlibrary.ui.androidfly.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TtsJobsTest {
	/**
	 * Collects the error codes that the recognition listeners receive. JUnit makes a new test
	 * instance per test, so index 0 is the first code of the current test.
	 */
	private final List<Integer> heard = new ArrayList<Integer>();

	@Before
	public void fresh() {
		// The database is created and not kept; only what its constructor does matters here.
		new BooksDatabase(RuntimeEnvironment.getApplication());
		new ReaderApp("");
		// TtsPopup keeps the engine, the activity and the declined and manually-stopped flags in
		// static fields, which carry over from one test to the next. All of them are cleared here.
		// A ttsStatus of 0 is also what the tests expect after reading is closed.
		TtsPopup.tts = null;
		TtsPopup.flybook = null;
		TtsPopup.ttsCheckDeclined = false;
		TtsPopup.stoppedManually = false;
		ReaderApp.ttsStatus = 0;
		// the speech clients bind the app's own stand-in service, declared in the manifest
		System.setProperty("robolectric.bindRealServices", "true");
	}

	@After
	public void clear() {
		// Cleared after each test so that the property does not reach other test classes run in
		// the same JVM.
		System.clearProperty("robolectric.bindRealServices");
	}

	private static ShadowTextToSpeech startEngine() {
		// Reports success, which is the case most tests need.
		return startEngine(TextToSpeech.SUCCESS);
	}

	/** The platform engine made last reports its start (Robolectric's engine waits to be told). */
	private static ShadowTextToSpeech startEngine(int status) {
		// Only the newest instance is reached, so this must run after the code under test has made
		// its engine. An engine made earlier would be missed.
		final ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		engine.getOnInitListener().onInit(status);
		return engine;
	}

	private static File book(String name, String text) throws Exception {
		// The book is written under the app's books directory as UTF-8. The parent folders are
		// made first because a fresh sandbox may not have them yet.
		final File file = new File(Paths.booksDirectory(), name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static Flybook open(File file) {
		// The BookPath extra carries the file path to the reader activity.
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), Flybook.class).putExtra("BookPath", file.getPath());
		final ActivityController<Flybook> controller = Robolectric.buildActivity(Flybook.class, intent).setup();
		// Runs the work that setup posted to the main looper, so the book is laid out before the
		// test touches its views.
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	/**
	 * Four lines, each ending in a full stop. The tests expect them as paragraphs 0 to 3, spoken
	 * in that order.
	 */
	private static final String SEASONS = "春天来了。\n夏天很热。\n秋天凉快。\n冬天下雪。\n";

	/** The book is open and the reader button (action "tts") has opened the read-aloud panel. */
	private static TtsPopup startReading() throws Exception {
		final Flybook flybook = open(book("seasons.txt", SEASONS));
		// The reader button runs the tts action. Idling the looper lets the panel open before the
		// popup is looked up by its id.
		flybook.findViewById(R.id.readerButton).performClick();
		ShadowLooper.idleMainLooper();
		final ReaderApp reader = ReaderApp.Instance();
		final TtsPopup popup = (TtsPopup) reader.getPopupById("TtsPopup");
		// Fails early if the button did not make the read-aloud panel the active popup.
		assertSame(popup, reader.getActivePopup());
		return popup;
	}

	private static void click(TtsPopup popup, int id) {
		// The button is looked up in the panel's own view; a wrong id gives a NullPointerException
		// here, not a failed assert.
		popup.panelView.findViewById(id).performClick();
	}

	// J18: the vendor engine (stand-in) reads the page's paragraph; the buttons move, pause and stop it
	@Test
	public void readAloudSpeaksTheParagraphAndFollowsTheButtons() throws Exception {
		final TtsPopup popup = startReading();
		final ShadowTextToSpeech engine = startEngine();
		// Reading starts with paragraph 0. A ttsStatus of 1 marks reading as running, and the
		// settings button stays disabled while it does.
		assertEquals("春天来了。", engine.getLastSpokenText());
		assertEquals(1, ReaderApp.ttsStatus);
		assertFalse(popup.panelView.findViewById(R.id.button_set).isEnabled());

		// Next paragraph stops the engine and moves currentParagraph from 0 to 1 without speaking;
		// play then speaks paragraph 1. Previous paragraph goes back to 0 in the same way.
		click(popup, R.id.button_next_paragraph);
		assertTrue(engine.isStopped());
		assertEquals(1, popup.currentParagraph);
		click(popup, R.id.button_play);
		assertEquals("夏天很热。", engine.getLastSpokenText());
		click(popup, R.id.button_previous_paragraph);
		assertEquals(0, popup.currentParagraph);
		click(popup, R.id.button_play);
		assertEquals("春天来了。", engine.getLastSpokenText());

		// After pause the play button is visible again. The spoken count taken before idling the
		// looper equals the count after, so nothing more was spoken.
		click(popup, R.id.button_pause);
		assertEquals(View.VISIBLE, popup.panelView.findViewById(R.id.button_play).getVisibility());
		final int spoken = engine.getSpokenTextList().size();
		ShadowLooper.idleMainLooper();
		assertEquals(spoken, engine.getSpokenTextList().size());

		// Close resets ttsStatus to 0 and clears the active popup. It leaves key code 25 (volume
		// down) bound to volumeKeyScrollForward.
		click(popup, R.id.button_close);
		assertEquals(0, ReaderApp.ttsStatus);
		assertNull(ReaderApp.Instance().getActivePopup());
		assertEquals("volumeKeyScrollForward", ReaderApp.Instance().keyBindings().getBinding(25, false).getValue());
	}

	@Test
	public void readingGoesOnParagraphByParagraphAndStopsAtTheEnd() throws Exception {
		final TtsPopup popup = startReading();
		final ShadowTextToSpeech engine = startEngine();
		// With no button pressed, idling the looper lets reading move from paragraph to paragraph.
		// Index 3 of the spoken list is the last paragraph, and currentParagraph ends at 4, one
		// past it.
		ShadowLooper.idleMainLooper();
		final List<String> spoken = engine.getSpokenTextList();
		assertEquals("冬天下雪。", spoken.get(3));
		assertEquals(4, popup.currentParagraph);
		// At the end, next paragraph is disabled, and a further idle adds no spoken text.
		assertFalse(popup.panelView.findViewById(R.id.button_next_paragraph).isEnabled());
		ShadowLooper.idleMainLooper();
		assertEquals(spoken.size(), engine.getSpokenTextList().size());
	}

	@Test
	public void anIncomingCallPausesReading() throws Exception {
		final TtsPopup popup = startReading();
		final ShadowTextToSpeech engine = startEngine();
		// Reading must be under way before the call arrives, or the stop checked below would prove
		// nothing.
		assertTrue(popup.synthesizer.isSpeaking());
		final TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Activity.TELEPHONY_SERVICE);
		// The ringing state takes effect once the looper is idled. The engine is then stopped and
		// only the first paragraph has been spoken.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		ShadowLooper.idleMainLooper();
		assertTrue(engine.isStopped());
		assertFalse(popup.synthesizer.isSpeaking());
		assertEquals(1, engine.getSpokenTextList().size());
	}

	@Test
	public void aSecondStartReadsTheShownPageAgain() throws Exception {
		final TtsPopup popup = startReading();
		startEngine();
		// The panel is moved two paragraphs on and closed, and closing leaves key code 24 (volume
		// up) bound to volumeKeyScrollBackward. Once the view is back on its first page, a new
		// start must read that page's first paragraph and reset currentParagraph to 0, not resume
		// at 2.
		ReaderApp.Instance().runAction("tts");
		click(popup, R.id.button_next_paragraph);
		click(popup, R.id.button_next_paragraph);
		click(popup, R.id.button_close);
		assertEquals("volumeKeyScrollBackward", ReaderApp.Instance().keyBindings().getBinding(24, false).getValue());
		ReaderApp.Instance().getTextView().gotoHome();
		ReaderApp.Instance().runAction("tts");
		assertEquals("春天来了。", startEngine().getLastSpokenText());
		assertEquals(0, popup.currentParagraph);
	}

	// J18: the vendor engine fails, the user declines its download, the system engine reads (request 7)
	@Test
	public void theSystemEngineReadsWhenTheVendorEngineFails() throws Exception {
		final TtsPopup popup = startReading();
		final Flybook flybook = popup.getFlybook();
		// Before any engine has reported its start, the settings button opens the system TTS
		// settings screen.
		click(popup, R.id.button_set);
		assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(flybook).getNextStartedActivity().getAction());

		// Registers an activity for the CHECK_TTS_DATA action so the package manager can resolve
		// it. Without it, the failure takes the path checked in withoutATtsCheckerTheUserIsTold.
		final Intent check = new Intent("android.speech.tts.engine.CHECK_TTS_DATA");
		final ResolveInfo checker = new ResolveInfo();
		checker.activityInfo = new ActivityInfo();
		checker.activityInfo.packageName = "tts.engine";
		checker.activityInfo.name = "tts.engine.CheckData";
		shadowOf(flybook.getPackageManager()).addResolveInfoForIntent(check, checker);

		// The engine reports ERROR and the reader shows a dialog. Its negative button leads to the
		// checker being started for a result with request code 7.
		startEngine(TextToSpeech.ERROR);
		ShadowLooper.idleMainLooper();
		final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		final ShadowActivity.IntentForResult request = shadowOf(flybook).getNextStartedActivityForResult();
		assertEquals(7, request.requestCode);
		// Returning RESULT_OK from the checker makes the reader create the system engine, which
		// startEngine then reports as ready.
		shadowOf(flybook).receiveResult(request.intent, Activity.RESULT_OK, new Intent());

		final ShadowTextToSpeech system = startEngine();
		assertEquals("春天来了。", system.getLastSpokenText());
		assertEquals(1, ReaderApp.ttsStatus);
		ShadowLooper.idleMainLooper();
		// After an idle, reading goes on to the second paragraph on this engine as well.
		assertEquals("夏天很热。", system.getSpokenTextList().get(1));
		click(popup, R.id.button_pause);
		click(popup, R.id.button_close);
		// Pause and then close shut the engine down and clear the static TtsPopup.tts.
		assertTrue(system.isShutdown());
		assertNull(TtsPopup.tts);
	}

	@Test
	public void withoutATtsCheckerTheUserIsTold() throws Exception {
		startReading();
		startEngine(TextToSpeech.ERROR);
		ShadowLooper.idleMainLooper();
		final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// With no checker registered, pressing positive and then negative on the same dialog ends
		// in the failure toast. The looper is idled after each click so that the dialog's posted
		// handlers run.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("TTS服务启动失败！请检查是否安装TTS", ShadowToast.getTextOfLatestToast());
	}

	// J12: text search from the reader's search button
	private static ViewGroup searchButtons(ReaderApp reader) {
		// The tests use children 0, 1 and 2 of this plate as previous hit, close and next hit.
		return (ViewGroup) ((TextSearchPopup) reader.getPopupById("TextSearchPopup")).panel.findViewById(R.id.tools_plate);
	}

	private static void search(Flybook flybook, String pattern) throws Exception {
		// Delivers the query as an ACTION_SEARCH intent, the same shape the system search dialog
		// sends.
		final Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, pattern);
		// Toasts are reset so that the loop below stops only on a toast that this search made.
		ShadowToast.reset();
		flybook.onNewIntent(intent);
		// Polls for up to 100 rounds of 20 ms, idling the looper each round, until the search
		// popup is active or a toast appears. On timeout it returns quietly, and the asserts that
		// follow catch that.
		for (int i = 0; i < 100 && ReaderApp.Instance().getActivePopup() == null && ShadowToast.getLatestToast() == null; ++i) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void searchFindsEachHitAndSaysWhenThereIsNone() throws Exception {
		final StringBuilder text = new StringBuilder();
		for (int i = 1; i <= 300; ++i) {
			text.append("Line").append(i).append(i == 20 || i == 250 ? " a needle in the hay\n" : " the quick brown fox jumps over the lazy dog\n");
		}
		final Flybook flybook = open(book("hay.txt", text.toString()));
		final ReaderApp reader = ReaderApp.Instance();
		flybook.findViewById(R.id.searchButton).performClick();

		search(flybook, "Needle");
		// The pattern is stored as typed. The first hit is past page 1 even though the text holds
		// lower-case "needle", so the search ignores case.
		assertEquals("Needle", reader.textSearchPatternOption.getValue());
		assertSame(reader.getPopupById("TextSearchPopup"), reader.getActivePopup());
		final int first = reader.getTextView().getPagePosition().current;
		assertTrue(first > 1);
		searchButtons(reader).getChildAt(2).performClick();
		final int second = reader.getTextView().getPagePosition().current;
		assertTrue(second > first);
		// A second next finds no more hits. The toast says so and the page stays at the second
		// hit.
		searchButtons(reader).getChildAt(2).performClick();
		assertEquals(flybook.getString(R.string.no_further_occurences_found), ShadowToast.getTextOfLatestToast());
		assertEquals(second, reader.getTextView().getPagePosition().current);
		// Previous returns to the first hit's page. Close then clears the popup, and after it
		// neither direction can find more.
		searchButtons(reader).getChildAt(0).performClick();
		assertEquals(first, reader.getTextView().getPagePosition().current);
		searchButtons(reader).getChildAt(1).performClick();
		assertNull(reader.getActivePopup());
		assertFalse(reader.getTextView().canFindPrevious() || reader.getTextView().canFindNext());

		// A pattern with no hit shows text_not_found, opens no popup and leaves the page where it
		// was.
		search(flybook, "haystack");
		assertEquals(flybook.getString(R.string.text_not_found), ShadowToast.getTextOfLatestToast());
		assertNull(reader.getActivePopup());
		assertEquals(first, reader.getTextView().getPagePosition().current);
	}

	private static boolean serviceLogged(String call) {
		// Returns true if any line logged under the SpeechService tag starts with the call name.
		// This shows that a call reached the service even when it has no visible effect.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpeechService")) {
			if (item.msg.startsWith(call)) {
				return true;
			}
		}
		return false;
	}

	// J36: SpeechRemoteUtil
	@Test
	public void speechRemoteUtilSpeaksAndHearsNoMicrophone() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final boolean[] init = { false };
		// The flag is checked after idling the looper, which is when the init callback has run.
		final SpeechRemoteUtil util = new SpeechRemoteUtil(app, () -> init[0] = true);
		ShadowLooper.idleMainLooper();
		assertTrue(init[0]);

		// Each lambda is a separate listener object, and isSpeaking is asked per listener.
		final ITtsListener speaker = () -> null;
		util.speak("你好世界", null, speaker);
		// isSpeaking is already true before the engine reports its start; the text is spoken once
		// startEngine runs.
		assertTrue(util.isSpeaking(speaker));
		startEngine();
		final ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		assertEquals("你好世界", tts.getLastSpokenText());
		// stopSpeak stops the platform engine and clears the speaking state for this listener.
		util.stopSpeak(speaker);
		assertTrue(tts.isStopped());
		assertFalse(util.isSpeaking(speaker));

		final IRecognitionListener listener = new IRecognitionListener() {
			public void onError(int errorCode) {
				heard.add(errorCode);
			}

			public android.os.IBinder asBinder() {
				return null;
			}
		};
		// startRecognize reports 20006 through the listener's onError at once, and recognition
		// does not start.
		util.startRecognize(new Intent(), listener);
		assertEquals(20006, (int) heard.get(0));
		assertFalse(util.isRecognizing(listener));
		util.stopRecognize(listener);
		util.abortRecognize(listener);
		// Stop and abort still reach the service, as its log shows, even though nothing was
		// recognizing.
		assertTrue(serviceLogged("stopRecognize") && serviceLogged("abortRecognize"));

		// destroy runs twice, but only one connection is unbound, so the second call has no
		// further effect. A speak afterwards leaves the last spoken text unchanged.
		util.destroy();
		util.destroy();
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		util.speak("no more", null, speaker);
		assertEquals("你好世界", tts.getLastSpokenText());
	}

	@Test
	public void speechRemoteUtilSpeaksAtOnceWhenTheEngineIsReady() {
		// A null init callback is accepted.
		final SpeechRemoteUtil util = new SpeechRemoteUtil(RuntimeEnvironment.getApplication(), null);
		ShadowLooper.idleMainLooper();
		startEngine();
		final ITtsListener speaker = () -> null;
		// With the engine already started, speak goes straight to the engine.
		util.speak("第一段", null, speaker);
		assertEquals("第一段", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
		// A listener that never spoke is not speaking. After the looper is idled, the one that
		// spoke is not speaking either.
		assertFalse(util.isSpeaking(() -> null));
		ShadowLooper.idleMainLooper();
		assertFalse(util.isSpeaking(speaker));
	}

	// J36: MusicRecognizer
	@Test
	public void musicRecognizerReachesTheServiceAndHearsNoMicrophone() {
		final Application app = RuntimeEnvironment.getApplication();
		final int[] init = { -1 };
		// The callback gets a module and a code, and only the code is kept. It starts at -1, so a
		// 0 proves that the callback ran.
		final MusicRecognizer recognizer = new MusicRecognizer(app, (module, code) -> init[0] = code);
		final RecognizerListener listener = new RecognizerListener.Stub() {
			public void onError(int errorCode) {
				heard.add(errorCode);
			}
		};
		// Before the binding is done, startListening returns 21003. Once the looper is idled, the
		// init callback receives 0.
		assertEquals(21003, recognizer.startListening(listener));
		ShadowLooper.idleMainLooper();
		assertEquals(0, init[0]);

		// setParameter returns 0 and keeps the value. A key that was never set reads back as null.
		assertEquals(0, recognizer.setParameter(MusicRecognizer.AUDIO_TYPE, "pcm"));
		assertEquals("pcm", recognizer.getParameter(MusicRecognizer.AUDIO_TYPE));
		assertNull(recognizer.getParameter(MusicRecognizer.MUSIC_KEY));

		// A null listener gives 20012. A real listener gives 0 and then hears 20006 through
		// onError, and listening does not start.
		assertEquals(20012, recognizer.startListening(null));
		assertEquals(0, recognizer.startListening(listener));
		assertEquals(20006, (int) heard.get(0));
		assertFalse(recognizer.isListening());
		// stopListening and cancel return 0 for a listener, and cancel returns 20012 for null.
		// Both calls appear in the service log.
		assertEquals(0, recognizer.stopListening(listener));
		assertEquals(0, recognizer.cancel(listener));
		assertEquals(20012, recognizer.cancel(null));
		assertTrue(serviceLogged("stopListening") && serviceLogged("cancel"));

		// After destory, one connection is unbound, and stopListening returns 21003 again, the
		// same code as before the binding existed.
		assertTrue(recognizer.destory());
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		assertEquals(21003, recognizer.stopListening(listener));
		assertFalse(recognizer.isListening());
	}

	@Test
	public void musicRecognizerWithoutTheServiceSaysNotInstalled() {
		final Application app = RuntimeEnvironment.getApplication();
		// Declaring the action unbindable makes the bind fail. init then receives 21001 and cancel
		// returns 21003. destory still returns true, and nothing is unbound because nothing was
		// bound.
		shadowOf(app).declareActionUnbindable("com.iflytek.component.musicrecognizer");
		final int[] init = { -1 };
		final MusicRecognizer recognizer = new MusicRecognizer(app, (module, code) -> init[0] = code);
		ShadowLooper.idleMainLooper();
		assertEquals(21001, init[0]);
		assertEquals(21003, recognizer.cancel(null));
		assertTrue(recognizer.destory());
		assertTrue(shadowOf(app).getUnboundServiceConnections().isEmpty());
	}
}
