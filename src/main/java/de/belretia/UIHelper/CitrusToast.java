/*
 * Shows a fixed-size 180 by 32 toast through the game's toast manager, with a title and a fainter
 * message line under it. show always queues a new toast. addOrUpdate keeps one shared instance in
 * current and rewrites its text instead of queueing another. A text change sets a flag that the
 * next update call turns into a new start time, which restarts the hide countdown.
 * onFinishedRendering clears current, so a later addOrUpdate queues a fresh toast.
 */
package de.belretia.UIHelper;

import de.belretia.Config;

import io.wispforest.owo.ui.core.OwoUIGraphics;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

import org.jspecify.annotations.Nullable;

public class CitrusToast implements Toast {
	private static final int WIDTH = 180;
	private static final int HEIGHT = 32;
	/**
	 * Milliseconds a toast stays fully visible after its last text change before it asks to hide.
	 */
	private static final long DEFAULT_DURATION_MS = 3000L;

	/**
	 * Returned by getToken; show passes the title here, so toasts queued by show carry their title
	 * as token.
	 */
	private final String token;
	private String title;
	private String message;
	private final long durationMs;

	/**
	 * Fully-visible time, in milliseconds, at which the text last changed; until a reset is
	 * noticed it stays zero, so the countdown runs from a fullyVisibleForMs of zero.
	 */
	private long lastChanged;
	private boolean changed;

	private Visibility wantedVisibility = Visibility.SHOW;
	/**
	 * The single toast that addOrUpdate reuses; it is static, so all callers share it whatever
	 * token they pass.
	 */
	private static CitrusToast current;

	private CitrusToast(String token, String title, String message, long durationMs) {
		this.token = token;
		this.title = title;
		this.message = message;
		this.durationMs = durationMs;
	}

	/**
	 * Show a toast immediately.
	 */
	public static void show(String title, String message) {
		show(title, message, DEFAULT_DURATION_MS);
	}

	public static void show(String title, String message, long durationMs) {
		Minecraft.getInstance().getToastManager().addToast(new CitrusToast(title, title, message, durationMs));
	}

	/**
	 * Add a toast, or update the currently shown one in place if it exists.
	 */
	public static void addOrUpdate(String token, String title, String message) {
		addOrUpdate(token, title, message, DEFAULT_DURATION_MS);
	}

	public static void addOrUpdate(String token, String title, String message, long durationMs) {
		// While a shared toast is live only its text changes; the token and duration given here
		// are not applied to it.
		if(current != null) {
			current.reset(title, message);
		} else {
			current = new CitrusToast(token, title, message, durationMs);
			Minecraft.getInstance().getToastManager().addToast(current);
		}
	}

	public void reset(String title, String message) {
		this.title = title;
		this.message = message;
		// reset only flags the change and leaves the timestamp to update, which is where the
		// manager's clock is available.
		this.changed = true;
	}

	@Override
	public void onFinishedRendering() {
		if(current == this) {
			current = null;
		}
	}

	@Override
	public Object getToken() {
		return token;
	}

	@Override
	public Visibility getWantedVisibility() {
		return wantedVisibility;
	}

	@Override
	public void update(ToastManager manager, long fullyVisibleForMs) {
		if(this.changed) {
			this.lastChanged = fullyVisibleForMs;
			this.changed = false;
		}
		// Example with 3000 ms: if the text changed at 2500 ms of full visibility, the toast shows
		// until 5500 and then wants HIDE.
		this.wantedVisibility = (fullyVisibleForMs - this.lastChanged >= this.durationMs) ? Visibility.HIDE : Visibility.SHOW;
	}

	@Override
	public @Nullable SoundEvent getSoundEvent() {
		// A sound plays only when the config enables UI sounds; null means silent.
		return Config.get().uiSounds ? SoundEvents.UI_TOAST_IN : null;
	}

	@Override
	public int width() {
		return WIDTH;
	}

	@Override
	public int height() {
		return HEIGHT;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, Font font, long fullyVisibleForMs) {
		OwoUIGraphics owo = OwoUIGraphics.of(graphics);
		int x = 0, y = 0, w = this.width(), h = this.height();

		// background
		owo.fill(RenderPipelines.GUI, x, y, x + w, y + h, 0x40FFFFFF);
		// border
		owo.drawRectOutline(RenderPipelines.GUI, x, y, w, h, 0xFF64DE4B);

		// title
		owo.drawText(Component.literal(this.title), x + 6, y + 6, 1.0f, 0xFFFFFFFF);
		// message line (smaller, faded)
		owo.drawText(Component.literal(this.message), x + 6, y + 18, 0.8f, 0xFFA3A3AC);
	}
}
