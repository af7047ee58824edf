/*
 * Checks small text, menu and theme helpers on a plain Robolectric activity. It covers
 * first-strong text direction, toolbar menu callbacks through recording proxies, theme overlay
 * wrapping, line height from text appearances and equality of TextLayoutParams. Helpers at the end
 * convert sp to pixels, read a theme's background colour and show a real popup. They also build
 * proxies that log each call as its name and first argument.
 */
package text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.text.Layout;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.ToolbarWidgetWrapper;

import com.selnoza.R;

import compat.OverflowMenuPresenter;

import menu.PanelMenu;
import menu.PopupHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import support.ToolbarMenuHost;

import theme.ThemeOverlayHelper;

import widget.LineHeightTextView;

import wrappers.ThemedContext;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextTypesTest {

    private Activity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void textDirectionFromTheFirstStrongCharacter() {
        MenuCallbackWrapper firstStrong = DirectionHeuristics.defaultInstance;
        // Digits and spaces are weak, so "12 שלום abc" resolves from its Hebrew word and returns
        // true, meaning right to left.
        assertTrue(firstStrong.resolveDirectionality("12 שלום abc", 11));
        assertTrue(firstStrong.resolveDirectionality("مرحبا", 5));
        // Here the Latin letters come first, giving false.
        assertFalse(firstStrong.resolveDirectionality("abc שלום", 8));
        // "123" has no strong character, so the constructor's default decides: false here, true
        // for the instance below.
        assertFalse(firstStrong.resolveDirectionality("123", 3));
        assertTrue(new MenuCallbackWrapper(new DirectionAlgorithm(), true).resolveDirectionality("123", 3));
        // A negative length is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> firstStrong.resolveDirectionality("abc", -1));
    }

    @Test
    public void toolbarMenuCallbacks() {
        List<String> calls = new ArrayList<>();
        // The window proxy records each call as "name firstArgument" into calls; the menu proxy's
        // log is discarded.
        Window.Callback window = proxy(Window.Callback.class, calls);
        PanelMenu menu = proxy(PanelMenu.class, new ArrayList<>());
        OverflowMenuPresenter presenter = new OverflowMenuPresenter();
        presenter.overflowMenu = new PopupHelper(shownPopup());
        presenter.overflowPopup = new PopupHelper(shownPopup());
        Toolbar toolbar = new Toolbar();
        toolbar.menuView = new ActionMenuView();
        toolbar.menuView.presenter = presenter;
        MenuCallbackWrapper callback = new MenuCallbackWrapper(
                new ToolbarMenuHost(window, new ToolbarWidgetWrapper(toolbar)));
        // Dismissing the submenu popup calls back into onCloseMenu; the expected log below still
        // holds a single onPanelClosed.
        presenter.overflowPopup.popup.setOnDismissListener(() -> callback.onCloseMenu(menu, true));

        // The window proxy answers false, so this true comes from the wrapper itself.
        assertTrue(callback.onOpenSubMenu(menu));
        callback.onCloseMenu(menu, true);

        // Closing all menus must dismiss both the overflow menu and the submenu popup.
        assertFalse(presenter.overflowMenu.isShowing());
        assertFalse(presenter.overflowPopup.isShowing());
        assertEquals(List.of("onMenuOpened 108", "onPanelClosed 108"), calls);
    }

    @Test
    public void themeOverlayWrapsTheContext() {
        int dark = android.R.style.ThemeOverlay_Material_Dark;
        int light = android.R.style.ThemeOverlay_Material_Light;
        // A materialThemeOverlay attribute alone makes the helper wrap the activity in a
        // ThemedContext with that overlay. Its background matches a ThemedContext built directly
        // on the dark overlay.
        AttributeSet overlay = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.materialThemeOverlay, "@android:style/ThemeOverlay.Material.Dark")
                .build();
        Context wrapped = ThemeOverlayHelper.wrapWithStyleOverlay(activity, overlay, 0, 0);
        assertEquals(dark, ((ThemedContext) wrapped).themeResId);
        assertEquals(background(new ThemedContext(activity, dark)), background(wrapped));

        AttributeSet overlayAndTheme = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.materialThemeOverlay, "@android:style/ThemeOverlay.Material.Dark")
                .addAttribute(R.attr.theme, "@android:style/ThemeOverlay.Material.Light")
                .build();
        // With a theme attribute too, the result resolves like the light theme, so that attribute
        // wins over the overlay.
        Context themed = ThemeOverlayHelper.wrapWithStyleOverlay(activity, overlayAndTheme, 0, 0);
        assertEquals(background(new ThemedContext(activity, light)), background(themed));
        assertNotEquals(background(wrapped), background(themed));

        // No attributes return the activity itself, and a context that is already wrapped is
        // returned as it is.
        assertSame(activity, ThemeOverlayHelper.wrapWithStyleOverlay(
                activity, Robolectric.buildAttributeSet().build(), 0, 0));
        assertSame(wrapped, ThemeOverlayHelper.wrapWithStyleOverlay(wrapped, overlay, 0, 0));
    }

    @Test
    public void lineHeightFromTheTextAppearance() {
        LineHeightTextView view = new LineHeightTextView(activity, null, 0);
        view.setTextAppearance(activity, R.style.TextAppearance_LineHeight);
        // Each text appearance sets its own line height in sp; the Material body style leaves the
        // previous 30 sp in place.
        assertEquals(sp(24), view.getLineHeight());
        view.setTextAppearance(activity, R.style.TextAppearance_AppLineHeight);
        assertEquals(sp(30), view.getLineHeight());
        view.setTextAppearance(activity, android.R.style.TextAppearance_Material_Body1);
        assertEquals(sp(30), view.getLineHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textLayoutParamsCompareBySettings() {
        // Equal settings give equal objects and equal hash codes; changing text size, break
        // strategy or elegant text height breaks equality.
        TextLayoutParams params = params(20f, Layout.BREAK_STRATEGY_SIMPLE);
        TextLayoutParams same = params(20f, Layout.BREAK_STRATEGY_SIMPLE);
        assertEquals(params, same);
        assertEquals(params.hashCode(), same.hashCode());
        assertNotEquals(params, params(21f, Layout.BREAK_STRATEGY_SIMPLE));
        assertNotEquals(params, params(20f, Layout.BREAK_STRATEGY_HIGH_QUALITY));
        TextLayoutParams elegant = params(20f, Layout.BREAK_STRATEGY_SIMPLE);
        elegant.paint.setElegantTextHeight(!params.paint.isElegantTextHeight());
        assertNotEquals(params, elegant);

        PrecomputedText.Params platform = new PrecomputedText.Params.Builder(params.paint)
                .setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE)
                .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE)
                .setTextDirection(TextDirectionHeuristics.LTR)
                .build();
        // Params built from platform PrecomputedText.Params with the same settings equal the
        // hand-built ones.
        assertEquals(same, new TextLayoutParams(platform));
    }

    private static TextLayoutParams params(float textSize, int breakStrategy) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(textSize);
        return new TextLayoutParams(paint, TextDirectionHeuristics.LTR, breakStrategy,
                Layout.HYPHENATION_FREQUENCY_NONE);
    }

    private int sp(float value) {
        // Converts sp to pixels for the activity's display metrics and rounds, as getLineHeight
        // returns whole pixels.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
                activity.getResources().getDisplayMetrics()));
    }

    private static int background(Context context) {
        TypedValue value = new TypedValue();
        // Resolves colorBackground from the context's theme; the tests compare this value to tell
        // themes apart.
        context.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true);
        return value.data;
    }

    private PopupWindow shownPopup() {
        PopupWindow popup = new PopupWindow(new View(activity), 10, 10);
        // Shown at the decor view and asserted visible, so a later false from isShowing proves a
        // dismissal.
        popup.showAtLocation(activity.getWindow().getDecorView(), 0, 0, 0);
        assertTrue(popup.isShowing());
        return popup;
    }

    /** An interface whose calls are recorded as "name firstArgument"; it answers false or null. */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, List<String> calls) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                (self, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : " " + args[0]));
                    // Boolean methods answer FALSE because returning null would fail when unboxed;
                    // every other method answers null.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
    }
}
