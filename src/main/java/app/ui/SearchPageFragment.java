/*
 * Drives a TV search screen where the user types through an on-screen key grid (mode 1), a voice
 * flow (mode 2) or the system keyboard (mode 3); each user text change starts a fresh paged movie
 * search whose hits fill a four-column grid. loadMovies fills the shared searchRequest and
 * subscribes through MovieTagHelper, tagging each load with searchRequestId, while cancelMovieLoad
 * disposes the single active load held in movieLoadSubscription. A voice keyword from the
 * arguments, applyVoiceKeyword or onResume waits in pendingKeyword until the view exists, then
 * runPendingVoiceSearch loads every hit into allMovies and filters them locally by kind. The
 * nested listeners keep a back-reference to the page, and onPageRelease clears it.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.github.promeg.pinyinhelper.Pinyin;
import com.ldoublem.loadingviewlib.view.LVCircularRing;
import com.linklib.listeners.OnAdapterItemListener;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.HostUtil;
import com.models.vod.base.BaseActivity;
import com.timi.tv.s703.R;
import com.utils.AppMain;
import com.vod.cfgs.VodVoiceCfg;
import com.vod.db.datas.VodKind;
import com.vod.db.datas.VodMovie;
import com.vod.helpers.KindHelper;
import com.vod.utils.VodUtils;
import com.zqc.opencc.android.lib.ChineseConverter;
import com.zqc.opencc.android.lib.ConversionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import common.SettingClickListener;
import auth.AuthManager;
import launcher.PlaybackLauncher;
import io.reactivex.internal.disposables.DisposableHelper;
import base.BaseFragment;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.LambdaObserver;
import presenters.KeyPresenter;
import presenter.MoviePresenter;
import io.reactivex.Observable;
import app.vod.tag.MovieTagHelper;
import io.reactivex.schedulers.Schedulers;
import app.common.TransitionEndRunnable;
import config.EventBus;
import app.vod.key.KeyBuilder;

/**
 * Presenters and adapters are built once in onCreate and outlive the view, while onCreateView
 * inflates and wires rootView only on its first call and reuses it afterwards.
 */
public class SearchPageFragment extends BaseFragment {
    public static final int ZERO_VALUE = 0;

    public EditText searchEditText;
    public RelativeLayout clearButton;
    public RelativeLayout backButton;
    public RelativeLayout spaceButton;
    public LinearLayout inputTypeLayout;
    public TextView pyModeText;
    public TextView zyModeText;
    public VerticalGridView keyList;
    public VerticalGridView resultGrid;
    public LVCircularRing loadingRing;
    public TextView builtinModeTab;
    public TextView voiceModeTab;
    public TextView systemModeTab;
    public TextView voiceHintText;
    public TextView switchInputHint;
    public LinearLayout builtinContent;
    public LinearLayout voiceContent;
    public LinearLayout systemContent;
    public LinearLayout voiceLanguageList;
    public LinearLayout inputMethodList;
    public LinearLayout filterList;
    public TextView keywordText;
    public TextView positionText;

    public KeyItemListener keyItemListener;
    public MovieItemListener movieItemListener;
    public SearchTextWatcher textWatcher;
    public SearchResultSelectedListener resultSelectedListener;
    public GlobalFocusWatcher focusListener;

    /**
     * Maps a single typed character to its replacement text; loadMovies applies it only in
     * key-grid mode when pyFullMode is false, that is, when the zy key row is the active one.
     */
    public final ArrayMap<String, String> pinyinMap = new ArrayMap<>();
    /**
     * True shows the py key row and false the zy row, see updateInputModeRow; it also decides
     * whether loadMovies passes characters through pinyinMap.
     */
    public boolean pyFullMode = true;
    /**
     * 1 = built-in key grid, 2 = voice, 3 = system keyboard, matching the three mode tabs that
     * switchInputMode selects.
     */
    public int inputMode = 1;
    /**
     * True after a voice search: results sit complete in allMovies, filter chips re-filter them
     * locally without a request, filter labels carry no counts and grid paging is off.
     */
    public boolean unfiltered;
    /**
     * Raised by setSearchText while it writes the field, so SearchTextWatcher and onClearClicked
     * can ignore changes that come from code and not from the user.
     */
    public boolean settingText;
    public boolean inputRequested;
    public boolean hintShown;
    public boolean viewReady;
    /**
     * Set one step after the view was first built; from then on focusing a mode tab switches to
     * its mode.
     */
    public boolean ready;
    public boolean keyboardShowing;

    public int selectedFilterIndex;
    /**
     * Per-kind hit counts keyed by type id; addKindFilter appends a count to a chip label only
     * when its type id has an entry here and the page is not in unfiltered mode.
     */
    public final SparseIntArray filterCounts = new SparseIntArray();
    public final ArrayList<VodKind> kinds = new ArrayList<>();
    /**
     * Every hit of the latest voice search, kept whole so filterMoviesByType can rebuild the grid
     * for any kind without asking the server again.
     */
    public final ArrayList<VodMovie> allMovies = new ArrayList<>();

    public LambdaObserver loadSubscription;
    public LambdaObserver kindLoadSubscription;
    public LambdaObserver movieLoadSubscription;
    public String pendingKeyword;
    /**
     * Bumped for each fresh (non-append) search; the value taken at start is handed to every
     * callback of that load.
     */
    public int searchRequestId;
    /**
     * Number of items behind the position header; it follows what the grid shows, which after
     * local filtering can be fewer than allMovies.
     */
    public int resultCount;

    public KeyPresenter keyPresenter;
    public androidx.leanback.widget.ItemBridgeAdapter keyRowAdapter;
    public androidx.leanback.widget.ArrayObjectAdapter pyKeyRow;
    public androidx.leanback.widget.ArrayObjectAdapter zyKeyRow;
    public MoviePresenter resultPresenter;
    public MoviePresenter.ItemAdapter resultRowAdapter;
    public androidx.leanback.widget.ArrayObjectAdapter resultAdapter;
    public KeyBuilder voiceSearchRequest;
    public VodVoiceCfg voiceCfg;
    public KeyBuilder searchRequest;
    public GradientDrawable defaultBackground;
    public BitmapGradientTarget posterTarget;
    /**
     * Remembered on a result or key click so onCreateView can give it focus again when the page
     * view is shown anew.
     */
    public View lastClickedView;

    /**
     * Runs a held voice keyword once the view is ready; clearing pendingKeyword first ensures each
     * posted trigger fires it at most once. Request type 3 in switchInputMode only changes the
     * visible mode and starts no search, so this method starts its own.
     */
    public static void runPendingVoiceSearch(SearchPageFragment page) {
        if (page.viewReady && !TextUtils.isEmpty(page.pendingKeyword)) {
            final String keyword = page.pendingKeyword;
            page.pendingKeyword = null;
            page.switchInputMode(2, 3);
            // Written through setSearchText so the text watcher does not start a keyword search on
            // top of the voice search.
            page.setSearchText(keyword);
            page.cancelMovieLoad();
            // The voice load gets a new id just like a fresh keyword search, and its callbacks
            // receive it.
            final int requestId = ++page.searchRequestId;
            page.unfiltered = true;
            page.allMovies.clear();
            page.selectedFilterIndex = 0;
            page.resultAdapter.clear();
            page.resultCount = 0;
            page.updateResultHeader(keyword, 0, 0);
            page.filterList.removeAllViews();
            // The keyword is first converted from traditional to simplified Chinese, then every
            // character in the CJK Unified Ideographs range 4E00–9FA5 becomes its pinyin plus a
            // space, and all other characters are copied as they are. For "中a" this gives "ZHONG "
            // + "a", and after upper-casing "ZHONG A".
            String converted = ChineseConverter.convert(keyword, ConversionType.T2S, page.getContext());
            StringBuilder pinyin = new StringBuilder();
            for (char ch : converted.toCharArray()) {
                if (ch >= 0x4e00 && ch <= 0x9fa5) {
                    pinyin.append(Pinyin.toPinyin(String.valueOf(ch), "")).append(" ");
                } else {
                    pinyin.append(ch);
                }
            }
            String searchName = pinyin.toString().toUpperCase(Locale.US);
            // Type 2 picks the general per-page item count instead of the search-page count (see
            // createSearchParams); the voice config asks for a director/actor search with the
            // pinyin name and no plain title.
            page.voiceSearchRequest = page.createSearchParams(2);
            page.voiceSearchRequest.language = VodUtils.getSysLanguage(null);
            page.voiceSearchRequest.requestMode = 2;
            page.voiceSearchRequest.changed = true;
            page.voiceCfg = new VodVoiceCfg();
            page.voiceCfg.setVoiceRequestType(3);
            page.voiceCfg.setSearchName(null);
            page.voiceCfg.setSearchNameDirectorActor(searchName);
            page.voiceSearchRequest.voiceCfg = page.voiceCfg;
            page.showLoading();
            page.loadVoiceResults(requestId, keyword);
        }
    }

    /**
     * Selected options get a 28 dp indicator at their end edge. setCompoundDrawables draws only
     * drawables whose bounds are set, so the bounds come first; clearing all four slots removes
     * the indicator.
     */
    public final void setOptionSelected(TextView item, boolean selected) {
        item.setSelected(selected);
        if (selected) {
            Drawable icon = getResources().getDrawable(R.drawable.grid_item_src_selector);
            final int size = PlaybackLauncher.dpToPx(28.0F);
            icon.setBounds(0, 0, size, size);
            item.setCompoundDrawables(null, null, icon, null);
        } else {
            item.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Context ctx = getContext();

        // The voice keyword is taken out of the arguments Bundle so a later onCreate with the same
        // Bundle does not run the same search again.
        final Bundle arguments = getArguments();
        if (arguments != null) {
            pendingKeyword = arguments.getString("voice_keyword");
            arguments.remove("voice_keyword");
        }

        // Presenter and adapter setup lives here and not in onCreateView, so a recreated view
        // reuses the same objects and their listeners.
        keyPresenter = new KeyPresenter(ctx);
        keyRowAdapter = new androidx.leanback.widget.ItemBridgeAdapter();
        keyItemListener = new KeyItemListener(this);
        keyPresenter.addListener(keyItemListener);

        resultPresenter = new MoviePresenter(ctx);
        resultAdapter = new androidx.leanback.widget.ArrayObjectAdapter(resultPresenter);
        resultRowAdapter = new MoviePresenter.ItemAdapter(resultPresenter);
        resultRowAdapter.setAdapter(resultAdapter);
        movieItemListener = new MovieItemListener(this);
        resultPresenter.addListener(movieItemListener);

        textWatcher = new SearchTextWatcher(this);
        resultSelectedListener = new SearchResultSelectedListener(this);
        // Type 1 gives the keyword-search request with the search-page count as its page size.
        searchRequest = createSearchParams(1);
    }

    /**
     * Moves the cursor to the end so typing or appended keys continue after the new text; null is
     * written as an empty field.
     */
    public final void setSearchText(String text) {
        settingText = true;
        searchEditText.setText(text == null ? "" : text);
        searchEditText.setSelection(searchEditText.length());
        settingText = false;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound and listeners attached only on the first call; afterwards the cached
        // rootView is returned, and only a pending voice keyword or the refocus step below runs
        // again.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.search_page_layout, container, false);
            searchEditText = rootView.findViewById(R.id.search_page_layout_search_text);
            clearButton = rootView.findViewById(R.id.search_page_layout_new_search_clear);
            backButton = rootView.findViewById(R.id.search_page_layout_new_search_back);
            spaceButton = rootView.findViewById(R.id.search_page_layout_new_search_space);
            inputTypeLayout = rootView.findViewById(R.id.search_page_layout_new_input_type_v);
            pyModeText = rootView.findViewById(R.id.search_page_layout_new_py_v);
            zyModeText = rootView.findViewById(R.id.search_page_layout_new_zy_v);
            keyList = rootView.findViewById(R.id.search_page_layout_search_list);
            resultGrid = rootView.findViewById(R.id.search_page_layout_search_result);
            loadingRing = rootView.findViewById(R.id.search_page_layout_loading_more);
            builtinModeTab = rootView.findViewById(R.id.search_page_mode_builtin);
            voiceModeTab = rootView.findViewById(R.id.search_page_mode_voice);
            systemModeTab = rootView.findViewById(R.id.search_page_mode_system);
            voiceHintText = rootView.findViewById(R.id.search_page_voice_hint);
            switchInputHint = rootView.findViewById(R.id.search_page_switch_input_hint);
            builtinContent = rootView.findViewById(R.id.search_page_builtin_content);
            voiceContent = rootView.findViewById(R.id.search_page_voice_content);
            systemContent = rootView.findViewById(R.id.search_page_system_content);
            voiceLanguageList = rootView.findViewById(R.id.search_page_voice_language_list);
            inputMethodList = rootView.findViewById(R.id.search_page_input_method_list);
            filterList = rootView.findViewById(R.id.search_page_filter_list);
            keywordText = rootView.findViewById(R.id.search_page_result_keyword);
            positionText = rootView.findViewById(R.id.search_page_result_position);

            final Resources r = getResources();
            loadingRing.setViewColor(r.getColor(R.color.movies_page_kind_item_f_text_color));
            // Six key columns and four result columns; the result key handlers rely on the four
            // when they compute rows and columns from a position.
            keyList.setNumColumns(6);
            keyList.setVerticalSpacing((int) r.getDimension(R.dimen.search_page_key_item_vertical_spacing));
            keyList.setAdapter(keyRowAdapter);
            resultGrid.setNumColumns(4);
            resultGrid.setVerticalSpacing((int) r.getDimension(R.dimen.search_page_result_item_vertical_spacing));

            // Set up the shadow overlay and focus highlight of the result grid once.
            final MoviePresenter presenter = this.resultPresenter;
            final VerticalGridView grid = this.resultGrid;
            final androidx.leanback.widget.ItemBridgeAdapter bridgeAdapter = resultRowAdapter;
            // gridPrepared lives on the presenter, which outlives the view, so the shadow helper
            // and focus zoom are set up only once per presenter even if the grid is rebuilt.
            if (!presenter.gridPrepared) {
                presenter.gridPrepared = true;
                final Context gridContext = grid.getContext();
                if (presenter.shadowHelper == null) {
                    androidx.leanback.widget.ShadowOverlayHelper.Builder builder = new androidx.leanback.widget.ShadowOverlayHelper.Builder();
                    builder.needsOverlay(presenter.dimmerEnabled);
                    builder.needsRoundedCorner(presenter.roundedCornerEnabled);
                    builder.needsShadow(presenter.shadowEnabled);
                    // Z-order elevation shadows are used unless the leanback settings prefer
                    // static shadows; in the dynamic-shadow case focus drawing order is switched
                    // off on the next steps.
                    builder.preferZOrder(!androidx.leanback.system.Settings.getInstance(gridContext).preferStaticShadows());
                    builder.keepForegroundDrawable(false);
                    builder.options(androidx.leanback.widget.ShadowOverlayHelper.Options.DEFAULT);
                    androidx.leanback.widget.ShadowOverlayHelper helper = builder.build(gridContext);
                    presenter.shadowHelper = helper;
                    if (helper.needsWrapper()) {
                        presenter.shadowWrapper = new androidx.leanback.widget.ItemBridgeAdapterShadowOverlayWrapper(helper);
                    }
                }
                bridgeAdapter.setWrapper(presenter.shadowWrapper);
                presenter.shadowHelper.prepareParentForShadow(grid);
                grid.setFocusDrawingOrderEnabled(presenter.shadowHelper.getShadowType() != androidx.leanback.widget.ShadowOverlayHelper.SHADOW_DYNAMIC);
                androidx.leanback.widget.FocusHighlightHelper.setupBrowseItemFocusHighlight(bridgeAdapter, presenter.zoomFactor, presenter.dimmerEnabled);
            }
            resultGrid.setAdapter(resultRowAdapter);
            resultGrid.addOnChildViewHolderSelectedListener(resultSelectedListener);

            // The code number given to each SearchKeyClickListener picks the action: 1 clear, 2
            // back, 3 space, 4 input type, 5 to 7 the mode tabs, 8 a filter chip and 0 an
            // input-method option.
            clearButton.setOnClickListener(new SearchKeyClickListener(this, 1));
            backButton.setOnClickListener(new SearchKeyClickListener(this, 2));
            spaceButton.setOnClickListener(new SearchKeyClickListener(this, 3));
            inputTypeLayout.setOnClickListener(new SearchKeyClickListener(this, 4));

            final FocusRouter modeFocusListener = new FocusRouter(this, 0);
            builtinModeTab.setOnFocusChangeListener(modeFocusListener);
            voiceModeTab.setOnFocusChangeListener(modeFocusListener);
            systemModeTab.setOnFocusChangeListener(modeFocusListener);
            builtinModeTab.setOnClickListener(new SearchKeyClickListener(this, 5));
            systemModeTab.setOnClickListener(new SearchKeyClickListener(this, 6));
            voiceModeTab.setOnClickListener(new SearchKeyClickListener(this, 7));
            searchEditText.addTextChangedListener(textWatcher);
            // Code 1 routes focus of the search field, while code 0 above serves all three mode
            // tabs with one shared listener.
            searchEditText.setOnFocusChangeListener(new FocusRouter(this, 1));
            searchEditText.setOnEditorActionListener(ImeSearchActionListener.INSTANCE);
            refreshVoiceLanguages();
            refreshInputMethods();

            focusListener = new GlobalFocusWatcher(this);
            rootView.getViewTreeObserver().addOnGlobalFocusChangeListener(focusListener);

            updateResultHeader("", 0, 0);
            // Kinds are read from KindHelper first; only when that leaves none does the page fetch
            // them remotely with the request below.
            loadKinds();
            if (kinds.isEmpty()) {
                final KeyBuilder req = new KeyBuilder();
                req.reset();
                req.pageCode = "1-1-33";
                req.pageName = "SearchPage";
                req.cacheable = true;
                Observable kindsObservable = MovieTagHelper.getInstance()
                        .scanKinds(AuthManager.getInstance(), getContext(), req, true)
                        .observeOn(o6.b_2.a());
                LambdaObserver kindObserver = new LambdaObserver<>(new PinyinLoader(this, 0),
                        new ErrorIgnorer(), Functions.EMPTY_ACTION, Functions.emptyConsumer());
                kindsObservable.subscribe(kindObserver);
                kindLoadSubscription = kindObserver;
            }
            // The pinyin load runs on the io scheduler and is started only while loadSubscription
            // is null, so a reused view does not start a second one.
            if (loadSubscription == null) {
                Observable pinyinObservable = Observable.create(new PinyinLoader(this, 1))
                        .subscribeOn(Schedulers.io())
                        .observeOn(o6.b_2.a());
                LambdaObserver pinyinObserver = new LambdaObserver<>(new PinyinLoader(this, 2),
                        new PinyinLoader(this, 3), Functions.EMPTY_ACTION, Functions.emptyConsumer());
                pinyinObservable.subscribe(pinyinObserver);
                loadSubscription = pinyinObserver;
            }

            rootView.setBackground(AppMain.getDefGradientBg(102));
            viewReady = true;
            // With a held voice keyword the default start (mode 1 with request type 1, which
            // clears the text and loads everything) is skipped and the voice search is posted
            // instead, so it runs after the current layout pass.
            if (!TextUtils.isEmpty(pendingKeyword)) {
                rootView.post(new PendingViewAction(this, 2));
            } else {
                switchInputMode(1, 1);
            }
            rootView.post(new PendingViewAction(this, 3));
        } else if (!TextUtils.isEmpty(pendingKeyword)) {
            rootView.post(new PendingViewAction(this, 4));
        }
        final View lastClicked = this.lastClickedView;
        if (lastClicked != null) {
            lastClicked.post(new ViewFocusRunnable(lastClicked, 1));
        }
        return rootView;
    }

    /**
     * Rebuilds the system-keyboard option list from the installed input methods; the entry whose
     * id equals Settings.Secure DEFAULT_INPUT_METHOD is drawn as selected and the id is kept as
     * the view tag.
     */
    public final void refreshInputMethods() {
        if (inputMethodList == null || getContext() == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> methods = manager == null ? new ArrayList<>() :
                manager.getInputMethodList();
        String defaultInputMethodId = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        inputMethodList.removeAllViews();
        // With no input methods one placeholder row is shown that can be neither focused nor
        // clicked, so the list is never empty.
        if (methods == null || methods.isEmpty()) {
            TextView item = createOptionView(getString(R.string.search_no_input_methods), "", false);
            item.setFocusable(false);
            item.setClickable(false);
            inputMethodList.addView(item);
            return;
        }
        for (InputMethodInfo info : methods) {
            CharSequence label = info.loadLabel(getContext().getPackageManager());
            // An input method without a label is listed by its id.
            TextView item = createOptionView(TextUtils.isEmpty(label) ?
                            info.getId() : label.toString(), info.getId(),
                    info.getId().equals(defaultInputMethodId)
            );
            item.setOnClickListener(new SearchKeyClickListener(this, 0));
            inputMethodList.addView(item);
        }
    }

    /**
     * Chip 0 is always "All" with type id -1, and kind i sits at chip i + 1, which is why
     * getSelectedTypeId can read the type id straight from the tag at selectedFilterIndex.
     */
    public final void refreshKindFilters() {
        if (filterList == null) {
            return;
        }
        // removeAllViews drops focus from a focused chip, so whether any chip held focus is noted
        // first and a step to restore it is posted after the rebuild.
        boolean focused = false;
        for (int i = 0; i < filterList.getChildCount(); i++) {
            if (filterList.getChildAt(i).hasFocus()) {
                focused = true;
                break;
            }
        }
        filterList.removeAllViews();
        addKindFilter(getString(R.string.all), -1, 0);
        for (int i = 0; i < kinds.size(); i++) {
            VodKind kind = kinds.get(i);
            // A kind whose type id does not parse gets -1, the same id as the "All" chip.
            int typeId = parseTypeId(kind.getTypeId());
            String name = TextUtils.isEmpty(kind.getUiName()) ? kind.getName() : kind.getUiName();
            addKindFilter(name, typeId, i + 1);
        }
        updateFilterSelection();
        if (focused && selectedFilterIndex < filterList.getChildCount()) {
            filterList.post(new PendingViewAction(this, 6));
        }
    }

    /**
     * Titles and values are paired by index and only the shorter length is used; with 3 titles and
     * 2 values, 2 rows are built. When nothing is saved yet the first value is saved as the
     * default, so one row always shows as selected.
     */
    public final void refreshVoiceLanguages() {
        if (voiceLanguageList == null) {
            return;
        }
        Resources r = getResources();
        String[] titles = r.getStringArray(R.array.voice_set_title_arr);
        String[] vals = r.getStringArray(R.array.voice_set_val_arr);
        String key = getString(R.string.voice_extra_language);
        String cur = AppAdapter.getInstance().getStr(key);
        if (TextUtils.isEmpty(cur) && vals.length > 0) {
            cur = vals[0];
            AppAdapter.getInstance().saveStr(key, cur);
        }
        voiceLanguageList.removeAllViews();
        int count = Math.min(titles.length, vals.length);
        for (int i = 0; i < count; i++) {
            TextView item = createOptionView(titles[i], vals[i], vals[i].equals(cur));
            item.setOnClickListener(new SettingClickListener(this, key, 3));
            voiceLanguageList.addView(item);
        }
    }

    /**
     * The visibility checks keep start and stop paired, so repeated calls do not restart the ring
     * animation.
     */
    public final void showLoading() {
        if (loadingRing != null && loadingRing.getVisibility() != View.VISIBLE) {
            loadingRing.setVisibility(View.VISIBLE);
            loadingRing.startAnim();
        }
    }

    /**
     * Only in system-keyboard mode; restartInput rebinds the keyboard to the field before
     * SHOW_FORCED opens it.
     */
    public final void showSoftKeyboard() {
        Context ctx = getContext();
        if (ctx == null || inputMode != 3) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.restartInput(searchEditText);
            imm.showSoftInput(searchEditText, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Puts the soft keyboard of the search field away.
     */
    public final void hideKeyboard() {
        Context ctx = getContext();
        if (ctx == null || searchEditText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
    }

    /**
     * Cross-fades from the old to the new background in 300 ms; a runnable posted at the same 300
     * ms receives the finished transition and newBg.
     */
    public final void crossFadeBackground(Drawable oldBg, Drawable newBg) {
        if (rootView == null || oldBg == null || newBg == null) {
            return;
        }
        TransitionDrawable transition = new TransitionDrawable(new Drawable[]{oldBg, newBg});
        transition.setCrossFadeEnabled(true);
        rootView.setBackground(transition);
        transition.startTransition(300);
        rootView.postDelayed(new TransitionEndRunnable(this, transition, newBg, 4), 300L);
    }

    /**
     * append=false starts a fresh search: the old load is cancelled, the id bumped, paging reset
     * and the grid emptied. append=true keeps the id and the request as they are, and its caller
     * has already advanced the page. resetFilters also resets the chip selection and counts to
     * "All".
     */
    public final void loadMovies(boolean append, boolean resetFilters) {
        if (!append) {
            cancelMovieLoad();
            searchRequestId++;
            unfiltered = false;
        }
        final int requestId = searchRequestId;
        if (resetFilters) {
            selectedFilterIndex = 0;
            filterCounts.clear();
            refreshKindFilters();
        }
        if (!append) {
            searchRequest.resetPaging();
            // The type filter is removed first and set again only for a real kind; "All" and bad
            // tags give -1 and so add no type_id.
            searchRequest.params.remove("type_id");
            int typeId = getSelectedTypeId();
            if (typeId > 0) {
                searchRequest.put("type_id", String.valueOf(typeId));
            }
            String key = searchEditText.getText().toString();
            int matchType;
            String query;
            // Simplified text that contains any Chinese character goes out as match type 1 as it
            // stands. Anything else is sent character by character in lower case as type 2, with
            // the zy-mode pinyinMap lookup used where it yields text: in key-grid zy mode "AB"
            // with "A" mapped to "xy" becomes "xyb".
            if (!TextUtils.isEmpty(key)) {
                query = ChineseConverter.convert(key, ConversionType.T2S, getContext());
                if (Pattern.compile("[\\u4e00-\\u9fa5]").matcher(query).find()) {
                    matchType = 1;
                } else {
                    StringBuilder builder = new StringBuilder();
                    for (char ch : query.toCharArray()) {
                        String part = String.valueOf(ch);
                        if (inputMode == 1 && !pyFullMode) {
                            String py = pinyinMap.get(part);
                            if (!TextUtils.isEmpty(py)) {
                                part = py;
                            }
                        }
                        builder.append(part.toLowerCase(Locale.US));
                    }
                    query = builder.toString();
                    matchType = 2;
                }
            } else {
                // An empty field sends no keyword, so the search lists everything under the
                // selected kind.
                matchType = 2;
                query = null;
            }
            searchRequest.keyword = TextUtils.isEmpty(query) ? null : query;
            searchRequest.changed = true;
            searchRequest.keywordType = matchType;
            searchRequest.requestMode = 2;
            searchRequest.changed = true;
            resultAdapter.clear();
            resultCount = 0;
            updateResultHeader(searchEditText.getText().toString(), 0, 0);
        }
        showLoading();
        Observable moviesObservable = MovieTagHelper.getInstance()
                .scanMovies(AuthManager.getInstance(), getContext(), searchRequest);
        // scanMovies must give an observable; a null one fails here, before anything is
        // subscribed.
        Objects.requireNonNull(moviesObservable);
        Observable observable = moviesObservable.hide()
                .observeOn(o6.b_2.a());
        // Success and error callbacks share the request id and append flag and differ only in
        // their code, and the completion action gets the id too.
        LambdaObserver observer = new LambdaObserver<>(new ListLoadCallback(this, requestId, append, 0),
                new ListLoadCallback(this, requestId, append, 1),
                new SlideInRowUpdater(this, requestId), Functions.emptyConsumer());
        observable.subscribe(observer);
        movieLoadSubscription = observer;
    }

    /**
     * Disposing the stored observer stops any further callback of the current keyword or voice
     * load; the loading ring is hidden even when nothing was running.
     */
    public final void cancelMovieLoad() {
        if (movieLoadSubscription != null) {
            DisposableHelper.dispose(movieLoadSubscription);
            movieLoadSubscription = null;
        }
        hideLoading();
    }

    /**
     * Keeps the keyword and, if the view exists, posts its handling; without a view it waits for
     * onCreateView or onResume to pick it up.
     */
    public final void applyVoiceKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        pendingKeyword = keyword;
        if (rootView != null) {
            rootView.post(new PendingViewAction(this, 5));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(pendingKeyword) && rootView != null) {
            rootView.post(new PendingViewAction(this, 0));
        }
    }

    /**
     * Tab selection, content visibility and the search field's focusability follow the mode: in
     * key-grid mode the field cannot take focus, and only system mode lets it open the soft
     * keyboard. Request type 1 clears the text and reloads, type 4 keeps the text, reloads and
     * posts a follow-up step on the field, and any other type changes only the UI.
     */
    public final void switchInputMode(int mode, int requestType) {
        inputMode = mode;
        builtinModeTab.setSelected(mode == 1);
        voiceModeTab.setSelected(inputMode == 2);
        systemModeTab.setSelected(inputMode == 3);
        builtinContent.setVisibility(inputMode == 1 ? View.VISIBLE : View.GONE);
        voiceContent.setVisibility(inputMode == 2 ? View.VISIBLE : View.GONE);
        systemContent.setVisibility(inputMode == 3 ? View.VISIBLE : View.GONE);
        voiceHintText.setVisibility(inputMode == 2 ? View.VISIBLE : View.GONE);
        final boolean searchInput = inputMode != 1;
        searchEditText.setFocusable(searchInput);
        searchEditText.setFocusableInTouchMode(searchInput);
        searchEditText.setClickable(searchInput);
        searchEditText.setShowSoftInputOnFocus(inputMode == 3);
        if (inputMode == 3) {
            refreshInputMethods();
        } else if (inputMode == 2) {
            refreshVoiceLanguages();
        }
        if (requestType == 1) {
            unfiltered = false;
            setSearchText("");
            selectedFilterIndex = 0;
            filterCounts.clear();
            refreshKindFilters();
            loadMovies(false, true);
        } else if (requestType == 4) {
            unfiltered = false;
            selectedFilterIndex = 0;
            filterCounts.clear();
            refreshKindFilters();
            loadMovies(false, true);
            searchEditText.post(new PendingViewAction(this, 1));
        }
    }

    /**
     * Exactly the chip at selectedFilterIndex ends up selected; an index outside the chips leaves
     * none selected.
     */
    public final void updateFilterSelection() {
        for (int i = 0; i < filterList.getChildCount(); i++) {
            boolean selected = (i == selectedFilterIndex);
            filterList.getChildAt(i).setSelected(selected);
        }
    }

    /**
     * Compares each row's tag with the value, so this works for the input-method list and the
     * voice-language list alike; children that are not TextViews are skipped.
     */
    public final void updateOptionSelection(LinearLayout list, String value) {
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof TextView) {
                setOptionSelected((TextView) child, TextUtils.equals(value, (String) child.getTag()));
            }
        }
    }

    /**
     * The position shows as 0 when there are no items and otherwise is at least 1: count 25 and
     * position 0 give 1 of 25, count 0 gives 0 of 0. An empty keyword clears the keyword line.
     */
    public final void updateResultHeader(String keyword, int position, int count) {
        if (keywordText != null) {
            keywordText.setText(TextUtils.isEmpty(keyword) ? "" : getString(R.string.search_filter_keyword_fmt, keyword));
        }
        if (positionText != null) {
            int displayPosition = count <= 0 ? 0 : Math.max(1, position);
            int displayCount = Math.max(0, count);
            positionText.setText(getString(R.string.search_position_fmt, displayPosition, displayCount));
        }
    }

    @Override
    public final void onPageRelease() {
        EventBus.getInstance().unregister(this);
        cancelMovieLoad();
        if (loadSubscription != null) {
            DisposableHelper.dispose(loadSubscription);
            loadSubscription = null;
        }
        if (kindLoadSubscription != null) {
            DisposableHelper.dispose(kindLoadSubscription);
            kindLoadSubscription = null;
        }
        if (posterTarget != null) {
            com.bumptech.glide.Glide.with(this).clear(posterTarget);
            posterTarget = null;
        }
        if (focusListener != null && rootView != null && rootView.getViewTreeObserver().isAlive()) {
            rootView.getViewTreeObserver().removeOnGlobalFocusChangeListener(focusListener);
            focusListener = null;
        }
        if (textWatcher != null && searchEditText != null) {
            searchEditText.removeTextChangedListener(textWatcher);
            textWatcher.page = null;
            textWatcher = null;
        }
        if (keyItemListener != null) {
            keyItemListener.page = null;
            keyItemListener = null;
        }
        if (keyPresenter != null) {
            keyPresenter.listeners.clear();
            keyPresenter.listeners = null;
            keyPresenter.clickHandler.owner = null;
            keyPresenter.clickHandler = null;
            keyPresenter.focusHandler.owner = null;
            keyPresenter.focusHandler = null;
            keyPresenter.keyHandler.owner = null;
            keyPresenter.keyHandler = null;
            keyPresenter = null;
        }
        if (movieItemListener != null) {
            movieItemListener.page = null;
            movieItemListener = null;
        }
        if (resultPresenter != null) {
            resultPresenter.listeners.clear();
            resultPresenter.listeners = null;
            resultPresenter.clickHandler.owner = null;
            resultPresenter.clickHandler = null;
            resultPresenter.keyHandler.owner = null;
            resultPresenter.keyHandler = null;
            resultPresenter = null;
        }
        if (resultSelectedListener != null) {
            resultSelectedListener.page = null;
            resultSelectedListener = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Resets hintShown and the hint text and drops any running load so no results arrive while
        // the page is paused.
        hintShown = false;
        showSwitchInputHint();
        cancelMovieLoad();
    }

    /**
     * A chip's label gets its hit count in brackets only outside unfiltered mode and only when
     * filterCounts has its type id, e.g. a kind with 14 counted hits reads "Name(14)". The type id
     * goes into the tag, and the first chip has no start margin.
     */
    public final void addKindFilter(String name, int typeId, int index) {
        String label = !unfiltered && filterCounts.indexOfKey(typeId) >= 0
                ? new StringBuilder().append(name).append("(").append(filterCounts.get(typeId)).append(")").toString()
                : name;
        final TextView text = (TextView) LayoutInflater.from(getContext())
                .inflate(R.layout.voice_kind_filter_presenter_item, filterList, false);
        text.setText(label);
        text.setTag(Integer.valueOf(typeId));
        text.setFocusable(true);
        text.setClickable(true);
        text.setPadding(PlaybackLauncher.dpToPx(10.0F), 0, PlaybackLauncher.dpToPx(10.0F), 0);
        final ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, PlaybackLauncher.dpToPx(45.0F));
        params.setMarginStart(index == 0 ? 0 : PlaybackLauncher.dpToPx(12.0F));
        text.setLayoutParams(params);
        text.setOnFocusChangeListener(new FocusRouter(this, 2));
        text.setOnClickListener(new SearchKeyClickListener(this, 8));
        text.setOnKeyListener(new KeyRouter(this, 0));
        filterList.addView(text);
    }

    /**
     * Type id -1 copies all hits; any other id keeps movies whose string type id matches, so a
     * movie with an unparsable type id appears only under "All".
     */
    public final void filterMoviesByType(final int typeId) {
        List<VodMovie> filtered = new ArrayList<>();
        if (typeId == -1) {
            filtered.addAll(allMovies);
        } else {
            final String typeIdStr = String.valueOf(typeId);
            for (VodMovie movie : allMovies) {
                if (typeIdStr.equals(movie.getTypeId())) {
                    filtered.add(movie);
                }
            }
        }
        resultAdapter.clear();
        resultAdapter.addAll(0, filtered);
        resultCount = filtered.size();
    }

    /**
     * With text present, clearing it fires the text watcher, which starts the search. With the
     * field already empty the search is started here instead: in voice mode by moving to system
     * mode with request type 4, otherwise by a fresh load.
     */
    public final void onClearClicked() {
        final Editable text = searchEditText.getText();
        if (text.length() > 0) {
            text.clear();
        } else if (!settingText) {
            if (inputMode == 2) {
                switchInputMode(3, 4);
            } else {
                loadMovies(false, true);
            }
        }
    }

    /**
     * The payload goes into the view tag, where updateOptionSelection and the click listeners read
     * it back; rows are full width and 52 dp high with an 8 dp gap below.
     */
    public final TextView createOptionView(String text, String payload, boolean selected) {
        TextView item = (TextView) LayoutInflater.from(getContext())
                .inflate(R.layout.search_page_option_item, null, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, PlaybackLauncher.dpToPx(52.0F));
        params.bottomMargin = PlaybackLauncher.dpToPx(8.0F);
        item.setLayoutParams(params);
        item.setText(text);
        item.setTag(payload);
        setOptionSelected(item, selected);
        return item;
    }

    /**
     * Both kinds of request share the page code and name and are paged and cacheable; type 2 uses
     * the general per-page count, any other type the search-page count.
     */
    public final KeyBuilder createSearchParams(int type) {
        KeyBuilder params = new KeyBuilder();
        params.reset();
        params.pageName = "SearchPage";
        params.pageCode = "1-1-33";
        int defaultCount = getResources().getInteger(type == 2 ? R.integer.video_item_count_in_page
                : R.integer.search_video_item_count_in_page
        );
        params.pageSize = defaultCount;
        params.paged = true;
        params.cacheable = true;
        params.type = type;
        return params;
    }

    /**
     * Gives -1 when there are no chips yet, the index is out of range or the tag is not an
     * Integer, which loadMovies treats the same as "All".
     */
    public final int getSelectedTypeId() {
        if (filterList == null || selectedFilterIndex < 0 || selectedFilterIndex >= filterList.getChildCount()) {
            return -1;
        }
        Object tag = filterList.getChildAt(selectedFilterIndex).getTag();
        return tag instanceof Integer ? (Integer) tag : -1;
    }

    public final void hideLoading() {
        if (loadingRing != null && loadingRing.getVisibility() == View.VISIBLE) {
            loadingRing.stopAnim();
            loadingRing.setVisibility(View.GONE);
        }
    }

    /**
     * The observer goes into movieLoadSubscription, so cancelMovieLoad and the paging check in the
     * selection listener treat a voice load like a keyword load.
     */
    public final void loadVoiceResults(final int requestId, final String keyword) {
        Observable observable = MovieTagHelper.getInstance()
                .scanMovies(AuthManager.getInstance(), getContext(), voiceSearchRequest)
                .observeOn(o6.b_2.a());
        LambdaObserver observer = new LambdaObserver<>(new KindListResultHandler(this, requestId, keyword, 0),
                new KindListResultHandler(this, requestId, keyword, 1),
                Functions.EMPTY_ACTION, Functions.emptyConsumer());
        observable.subscribe(observer);
        movieLoadSubscription = observer;
    }

    /**
     * Does nothing until both key rows exist; then the key grid's adapter is switched to the
     * active row and only that row's tab is highlighted.
     */
    public final void updateInputModeRow() {
        if (pyKeyRow == null || zyKeyRow == null) {
            return;
        }
        if (pyFullMode) {
            pyModeText.setBackgroundResource(R.drawable.search_page_ex_py_v_bg);
            zyModeText.setBackgroundResource(0);
            keyRowAdapter.setAdapter(pyKeyRow);
        } else {
            zyModeText.setBackgroundResource(R.drawable.search_page_ex_py_v_bg);
            pyModeText.setBackgroundResource(0);
            keyRowAdapter.setAdapter(zyKeyRow);
        }
    }

    /**
     * Only top kinds with type ids 1 to 9 are kept, so ids that fail to parse (-1) or are 0 or 10
     * and above are dropped; the rest are sorted by their sort value. Chips are rebuilt only
     * outside unfiltered mode, so a voice result's chips stay as they are.
     */
    public final void loadKinds() {
        final Context ctx = getContext();
        if (ctx == null) {
            return;
        }
        KindHelper.Ins().init(ctx);
        List<VodKind> pKinds = KindHelper.Ins().getPKinds();
        kinds.clear();
        if (pKinds != null) {
            for (VodKind kind : pKinds) {
                int typeId = parseTypeId(kind.getTypeId());
                if (typeId <= 0 || typeId >= 10) {
                    continue;
                }
                kinds.add(kind);
            }
        }
        Collections.sort(kinds, Comparator.comparingInt(VodKind::getSort));
        if (filterList != null && !unfiltered) {
            refreshKindFilters();
        }
    }

    public final void showSwitchInputHint() {
        if (switchInputHint != null) {
            switchInputHint.setText(R.string.search_switch_input_method);
        }
    }

    /**
     * Choosing the chip that is already selected, or an index out of range, does nothing. In
     * unfiltered mode the grid is filtered locally and the header shows position 1, or 0 when
     * nothing matches; otherwise a fresh search runs with the new kind while the chips stay as
     * they are.
     */
    public final void selectFilter(int index) {
        if (index < 0 || index >= filterList.getChildCount() || index == selectedFilterIndex) {
            return;
        }
        selectedFilterIndex = index;
        updateFilterSelection();
        if (unfiltered) {
            filterMoviesByType(getSelectedTypeId());
            int pos = resultAdapter.size() == 0 ? 0 : 1;
            updateResultHeader(searchEditText.getText().toString(), pos, resultCount);
        } else {
            loadMovies(false, false);
        }
    }

    /**
     * Any parse failure, including a null string, gives -1, which callers treat as "no valid
     * kind".
     */
    public final int parseTypeId(String typeIdStr) {
        try {
            return Integer.parseInt(typeIdStr);
        } catch (Exception err) {
            return -1;
        }
    }

    /**
     * On each result selection, swaps the page background for the selected movie's poster and
     * moves the position header; when the selection nears the end of a paged keyword search it
     * loads the next page.
     */
    public static final class SearchResultSelectedListener extends androidx.leanback.widget.OnChildViewHolderSelectedListener {
        public SearchPageFragment page;

        public SearchResultSelectedListener(SearchPageFragment page) {
            this.page = page;
        }

        @Override
        public final void onChildViewHolderSelected(RecyclerView rv, RecyclerView.ViewHolder vh,
                            int position, int subPosition) {
            SearchPageFragment page = this.page;
            if (page == null) {
                return;
            }
            if (position >= 0 && position < page.resultAdapter.size()) {
                final Object item = page.resultAdapter.get(position);
                if (item instanceof VodMovie) {
                    VodMovie movie = (VodMovie) item;
                    final Context ctx = page.getContext();
                    if (ctx != null) {
                        final View root = page.rootView;
                        if (root != null) {
                            Drawable oldBg = root.getBackground();
                            // A missing background is replaced by a transparent color so the
                            // cross-fade always has two layers.
                            if (oldBg == null) {
                                oldBg = new ColorDrawable(0);
                            }
                            // A poster request still under way is cleared first, so a late image
                            // from an earlier selection cannot replace this one.
                            if (page.posterTarget != null) {
                                com.bumptech.glide.Glide.with(page).clear(page.posterTarget);
                                page.posterTarget = null;
                            }
                            if (movie == null || TextUtils.isEmpty(movie.getImg())) {
                                if (page.defaultBackground == null) {
                                    page.defaultBackground = AppMain.getDefGradientBg(102);
                                }
                                // The cached default gradient is copied through its constant state
                                // so each cross-fade gets its own drawable instance.
                                Drawable defBg = page.defaultBackground.getConstantState().newDrawable();
                                page.crossFadeBackground(oldBg, defBg);
                            } else {
                                String imgUrl = movie.getImg();
                                // Image paths that do not start with "http" are taken as relative
                                // and prefixed with the current host.
                                if (!imgUrl.startsWith("http")) {
                                    imgUrl = HostUtil.Ins().getCurVodHost() + imgUrl;
                                }
                                page.posterTarget = new BitmapGradientTarget(page, oldBg);
                                com.bumptech.glide.RequestBuilder<Bitmap> request = com.bumptech.glide.Glide.with(ctx)
                                        .asBitmap()
                                        .load(imgUrl);
                                request.into(page.posterTarget);
                            }
                        }
                    }
                }
                page.updateResultHeader(page.searchEditText.getText().toString(), position + 1, page.resultCount);
                // Load the next page when selection gets close to the end and no load is running.
                if (!page.unfiltered && (page.movieLoadSubscription == null || page.movieLoadSubscription.isDisposed())
                        && page.resultAdapter.size() - position <= 4) {
                    if (!page.unfiltered && (page.movieLoadSubscription == null || page.movieLoadSubscription.isDisposed())) {
                        final KeyBuilder req = page.searchRequest;
                        final int nextPage = req.page + 1;
                        if (nextPage <= req.pageCount) {
                            req.page = nextPage;
                            page.loadMovies(true, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns user edits into searches: typing in voice mode moves to system mode with request type
     * 4, and in other modes it starts a fresh search that also resets the filters.
     */
    public static final class SearchTextWatcher implements TextWatcher {
        public SearchPageFragment page;

        public SearchTextWatcher(SearchPageFragment page) {
            this.page = page;
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            SearchPageFragment page = this.page;
            if (page == null) {
                return;
            }
            // Programmatic writes made through setSearchText are skipped, and so are changes after
            // the fragment is detached.
            if (!page.settingText && !page.isDetached()) {
                if (page.inputMode == 2) {
                    page.switchInputMode(3, 4);
                } else {
                    page.loadMovies(false, true);
                }
            }
        }

        @Override
        public final void afterTextChanged(Editable s) {
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    }

    /**
     * Opens a result's details on click and moves focus out of the four-column grid by key: MENU
     * jumps to the first item, LEFT in column 0 goes to the clear button, UP in the top row goes
     * to the selected filter chip, and DOWN changes the hint text.
     */
    public static final class MovieItemListener implements OnAdapterItemListener {
        public SearchPageFragment page;

        public MovieItemListener(SearchPageFragment page) {
            this.page = page;
        }

        @Override
        public final void onItemClick(View view, int position) {
            final SearchPageFragment page = this.page;
            if (page == null) {
                return;
            }
            if (position < 0 || position >= page.resultAdapter.size()) {
                return;
            }
            // The grid as a whole is remembered, so focus returns to it when this page's view is
            // shown again.
            page.lastClickedView = page.resultGrid;
            page.showSwitchInputHint();
            final VodMovie vodMovie = (VodMovie) page.resultAdapter.get(position);
            BaseActivity activity = (BaseActivity) page.getActivity();
            activity.changeFragmentAnim(new MovieDetailsFragment(vodMovie));
        }

        @Override
        public final void onItemKeyCode(View view, int keyCode, KeyEvent keyEvent, int position) {
            final SearchPageFragment page = this.page;
            if (page == null) {
                return;
            }
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                page.showSwitchInputHint();
                page.resultPresenter.leavingGrid = true;
                if (page.resultAdapter.size() > 0) {
                    page.resultGrid.setSelectedPosition(0);
                    page.resultGrid.requestFocus();
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                page.showSwitchInputHint();
                // Column 0 is position % 4 == 0; for example position 8 is the first item of the
                // third row, so LEFT there leaves the grid.
                if (position % 4 == 0) {
                    page.resultPresenter.leavingGrid = true;
                    page.clearButton.requestFocus();
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                page.showSwitchInputHint();
                // Positions 0 to 3 form the top row; UP from there goes to the chip for the
                // current kind, if any chips exist.
                if (position < 4 && page.filterList.getChildCount() > 0) {
                    page.resultPresenter.leavingGrid = true;
                    page.filterList.getChildAt(page.selectedFilterIndex).requestFocus();
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (page.switchInputHint != null) {
                    page.switchInputHint.setText(R.string.search_quick_top_hint);
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                page.showSwitchInputHint();
            }
        }

        @Override
        public final void onItemLongClick(View view, int position) {
        }

        @Override
        public final void onItemSelected(View view, int position) {
        }
    }

    /**
     * Handles clicks on the on-screen keys only; the other callbacks are left empty.
     */
    public static final class KeyItemListener implements OnAdapterItemListener {
        public SearchPageFragment page;

        public KeyItemListener(SearchPageFragment page) {
            this.page = page;
        }

        @Override
        public final void onItemClick(View view, int position) {
            final SearchPageFragment page = this.page;
            if (page == null) {
                return;
            }
            page.lastClickedView = view;
            // The key's text comes from its view tag; appending it fires the text watcher, which
            // starts the search.
            page.searchEditText.append((CharSequence) view.getTag());
        }

        @Override
        public final void onItemKeyCode(View view, int keyCode, KeyEvent keyEvent, int position) {
        }

        @Override
        public final void onItemLongClick(View view, int position) {
        }

        @Override
        public final void onItemSelected(View view, int position) {
        }
    }
}
