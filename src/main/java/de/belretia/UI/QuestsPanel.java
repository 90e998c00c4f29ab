package de.belretia.UI;

import de.belretia.UIHelper.CitrusToast;
import de.belretia.client.PlaytimeTracker;

import io.wispforest.owo.ui.component.LabelComponent;
import io.wispforest.owo.ui.component.UIComponents;
import io.wispforest.owo.ui.container.FlowLayout;
import io.wispforest.owo.ui.container.UIContainers;
import io.wispforest.owo.ui.core.Color;
import io.wispforest.owo.ui.core.HorizontalAlignment;
import io.wispforest.owo.ui.core.Insets;
import io.wispforest.owo.ui.core.Sizing;
import io.wispforest.owo.ui.core.Surface;
import io.wispforest.owo.ui.core.VerticalAlignment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;

/**
 * The quest/playtime overview panel.
 * Shows the player's current playtime, overall progress toward
 * time-based milestones, and a scrollable list of quests that unlock as
 * you play longer.
 */
public class QuestsPanel {

    /**
     * Same colour as the 0xFF64DE4B literals used for the bar fill and unlocked icon, which add a
     * full alpha byte; change them together.
     */
    private static final int ACCENT = 0x64DE4B;

    /**
     * Only one panel is refreshed at a time: build replaces this, and clearActiveHandle must run
     * on close or tick keeps updating detached components.
     */
    private static Handle activeHandle;
    /**
     * Never reset, so the first refresh after opening comes anywhere from 0 to 19 ticks later.
     */
    private static int tickCounter = 0;

    /**
     * One quest: a name, a description and the playtime (in seconds)
     * required before it is unlocked.
     */
    private record QuestData(String title, String description, int requiredPlaytime) {

        /** Whether the player has met this quest's playtime threshold. */
        boolean isUnlocked() {
            // Reads the live playtime on every call, so a quest can flip to unlocked between two
            // calls.
            return PlaytimeTracker.getCurrentPlaytimeSeconds() >= requiredPlaytime;
        }
    }

    /**
     * Handle kept for live updates while the panel is open: refreshes the
     * playtime readout and progress bar once per second and shows a
     * toast notification whenever a new quest is unlocked.
     */
    public static class Handle {

        private final LabelComponent playtimeLabel;
        private final LabelComponent percentLabel;
        private final FlowLayout     barFill;
        private final int            barWidth;
        private final List<QuestData> quests;

        /** Quests that have already triggered their unlock toast - so each one only notifies once. */
        private final Set<String> notifiedTitles = new HashSet<>();

        /**
         * Built with exactly the components placed by build, so refresh can resize and relabel
         * them in place.
         */
        private Handle(LabelComponent playtimeLabel, LabelComponent percentLabel,
                       FlowLayout barFill, int barWidth, List<QuestData> quests) {
            this.playtimeLabel  = playtimeLabel;
            this.percentLabel   = percentLabel;
            this.barFill        = barFill;
            this.barWidth       = barWidth;
            this.quests         = quests;

            // Quests the player had already unlocked before the panel was
            // even opened should not pop a toast
            for (QuestData quest : quests) {
                // Notification is keyed by title, so quest titles must be unique; two quests
                // sharing a title would toast only once between them.
                if (quest.isUnlocked()) notifiedTitles.add(quest.title());
            }
        }

        /** Pull the current playtime and update the UI. Call this once per second. */
        public void refresh() {
            int playtime = PlaytimeTracker.getCurrentPlaytimeSeconds();
            // Matches build: the bar fills when the last quest unlocks.
            int maxPlaytime = quests.get(quests.size() - 1).requiredPlaytime();
            // Integer division floors the value: with the last quest at 3 hours, 5400 s gives 50%,
            // 10799 s gives 99%, and anything past 10800 s is capped at 100%.
            int progress = Math.min(playtime * 100 / maxPlaytime, 100);

            playtimeLabel.text(Component.literal(formatPlaytime(playtime)));
            percentLabel.text(Component.literal(progress + "%"));

            // Example with barWidth 100: 1% gives 1px, which is raised to 2px; 0% stays at 0px.
            int fillWidth = Math.max(barWidth * progress / 100, progress > 0 ? 2 : 0);
            barFill.horizontalSizing(Sizing.fixed(fillWidth));

            // Fire a toast for any quest that just unlocked
            for (QuestData quest : quests) {
                // Set.add returns false for a title already present, so each quest toasts at most
                // once per Handle.
                if (quest.isUnlocked() && notifiedTitles.add(quest.title())) {
                    CitrusToast.show("Quest Unlocked", quest.title());
                }
            }
        }
    }

    /**
     * Build the panel into the given content area.
     *
     * @param content       the content area to fill
     * @param contentWidth  usable width in pixels
     * @param contentHeight usable height in pixels
     */
    public static Handle build(FlowLayout content, int contentWidth, int contentHeight) {

        // A new immutable list on each build; the same instance goes to the Handle and the cards.
        List<QuestData> quests = quests();
        int playtime = PlaytimeTracker.getCurrentPlaytimeSeconds();
        // The last quest needs the most playtime, so the bar fills when it unlocks.
        int maxPlaytime = quests.get(quests.size() - 1).requiredPlaytime();
        int progress = Math.min(playtime * 100 / maxPlaytime, 100);

        int barWidth = contentWidth - 8;

        // Counted once; refresh never updates the summary line or the card styles, only the
        // playtime, percent and bar.
        long unlockedCount = quests.stream().filter(QuestData::isUnlocked).count();

        // =====================================================================
        // Status bar - current playtime plus overall progress percentage
        // =====================================================================
        FlowLayout statusBar = UIContainers.horizontalFlow(Sizing.fixed(barWidth), Sizing.fixed(20));
        statusBar.gap(4);
        statusBar.padding(Insets.of(4));
        statusBar.verticalAlignment(VerticalAlignment.CENTER);
        statusBar.horizontalAlignment(HorizontalAlignment.LEFT);
        statusBar.surface(MainUI.GLASS_PANEL);

        LabelComponent playtimeLabel = UIComponents.label(Component.literal(formatPlaytime(playtime)));
        playtimeLabel.color(Color.ofRgb(0xFFFFFF));
        statusBar.child(playtimeLabel);

        statusBar.child(UIComponents.spacer());

        LabelComponent percentLabel = UIComponents.label(Component.literal(progress + "%"));
        percentLabel.color(Color.ofRgb(ACCENT));
        statusBar.child(percentLabel);

        content.child(statusBar);

        // =====================================================================
        // Progress bar - a fill layer sized as a fraction of the total bar width
        // =====================================================================
        FlowLayout barBg = UIContainers.horizontalFlow(Sizing.fixed(barWidth), Sizing.fixed(6));
        barBg.surface(Surface.flat(0x30FFFFFF).and(Surface.outline(0x30FFFFFF)));
        barBg.horizontalAlignment(HorizontalAlignment.LEFT);
        barBg.gap(0);
        barBg.padding(Insets.of(0));

        // Keep a 2px sliver visible once progress is above zero
        int fillWidth = Math.max(barWidth * progress / 100, progress > 0 ? 2 : 0);
        // This fill is handed to the Handle so refresh can resize it; its width is 0 to barWidth.
        FlowLayout barFill = UIContainers.horizontalFlow(Sizing.fixed(fillWidth), Sizing.fixed(6));
        barFill.surface(Surface.flat(0xFF64DE4B));

        barBg.child(barFill);
        content.child(barBg);

        // =====================================================================
        // Quest summary line: "quests  unlocked/total"
        // =====================================================================
        FlowLayout summaryRow = UIContainers.horizontalFlow(Sizing.fixed(barWidth), Sizing.content());
        summaryRow.padding(Insets.of(3, 0, 2, 2));
        summaryRow.child(UIComponents.label(
                Component.literal("quests  " + unlockedCount + "/" + quests.size())
                        .withStyle(s -> s.withFont(new FontDescription.Resource(MainUI.MC_FIVE)))
        ).color(Color.ofRgb(0xFF5C5C66)));
        content.child(summaryRow);

        // =====================================================================
        // Quest list - one card per quest, scrollable if it overflows
        // =====================================================================
        FlowLayout questList = UIContainers.verticalFlow(Sizing.fixed(barWidth), Sizing.content());
        questList.gap(3);
        questList.padding(Insets.of(2, 0, 2, 2));

        for (QuestData quest : quests) {
            // Cards are contentWidth - 12 wide, 4px narrower than the list itself.
            questList.child(buildQuestEntry(quest, contentWidth));
        }

        // The status bar + progress bar + summary line above take roughly this much vertical space
        int usedHeight = 50;
        // A contentHeight of 50 or less gives a zero or negative scroll height.
        int scrollHeight = contentHeight - usedHeight;

        var scrollArea = UIContainers.verticalScroll(
                Sizing.fixed(barWidth),
                Sizing.fixed(scrollHeight),
                questList
        );
        content.child(scrollArea);

        Handle handle = new Handle(playtimeLabel, percentLabel, barFill, barWidth, quests);
        activeHandle = handle;
        return handle;
    }

    // =====================================================================
    // Live updates - driven by the client tick
    // =====================================================================

    /** Update the open panel once every 20 ticks. Call this every client tick. */
    public static void tick() {
        if (activeHandle != null && tickCounter++ % 20 == 0) {
            activeHandle.refresh();
        }
    }

    /** Drop the component reference when the panel closes. */
    public static void clearActiveHandle() {
        activeHandle = null;
    }

    // =====================================================================
    // HELPERS
    // =====================================================================

    /** Format a raw second count into a readable string like "2h 30m 15s". */
    private static String formatPlaytime(int seconds) {
        // Examples: 9015 gives "2h 30m 15s", 3600 gives "1h 0m 0s", 60 gives "1m 0s", 0 gives
        // "0s".
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;

        if (hours > 0) {
            return hours + "h " + minutes + "m " + secs + "s";
        } else if (minutes > 0) {
            return minutes + "m " + secs + "s";
        } else {
            return secs + "s";
        }
    }

    /** The fixed set of quests shown in the panel. */
    private static List<QuestData> quests() {
        // Titles double as toast keys, so they must stay unique; thresholds are in seconds and
        // rise, so the last one is the highest.
        return List.of(
                new QuestData("first steps", "Play for 5 minutes", 300),
                new QuestData("getting started", "Play for 30 minutes", 1800),
                new QuestData("dedicated player", "Play for 1 hour", 3600),
                new QuestData("veteran", "Play for 3 hours", 10800)
        );
    }

    /** Build a single quest card showing its title, description and locked/unlocked state. */
    private static FlowLayout buildQuestEntry(QuestData quest, int contentWidth) {

        boolean unlocked = quest.isUnlocked();

        int entryWidth = contentWidth - 12;

        FlowLayout row = UIContainers.horizontalFlow(Sizing.fixed(entryWidth), Sizing.fixed(32));
        row.gap(6);
        row.padding(Insets.of(4));
        row.verticalAlignment(VerticalAlignment.CENTER);
        row.horizontalAlignment(HorizontalAlignment.LEFT);
        // Unlocked quests get an outline; locked ones stay dim
        row.surface(unlocked
                ? Surface.flat(0x1AFFFFFF).and(Surface.outline(0x3064DE4B))
                : Surface.flat(0x12000000));

        // Status indicator - accent square for unlocked, faint square for locked
        var iconBox = UIContainers.verticalFlow(Sizing.fixed(12), Sizing.fixed(12));
        iconBox.surface(unlocked ? Surface.flat(0xFF64DE4B) : Surface.flat(0x40FFFFFF));
        iconBox.horizontalAlignment(HorizontalAlignment.CENTER);
        iconBox.verticalAlignment(VerticalAlignment.CENTER);
        iconBox.child(UIComponents.label(Component.literal("")).color(Color.ofRgb(0x1C1C1C)));
        row.child(iconBox);

        // Quest text - title on top, description underneath
        var textStack = UIContainers.verticalFlow(Sizing.fixed(entryWidth - 24), Sizing.content());
        textStack.gap(1);
        textStack.horizontalAlignment(HorizontalAlignment.LEFT);
        textStack.verticalAlignment(VerticalAlignment.TOP);

        LabelComponent titleLabel = UIComponents.label(
                Component.literal(quest.title())
                        .withStyle(s -> s.withFont(new FontDescription.Resource(MainUI.MC_FIVE)))
        ).color(unlocked ? Color.ofRgb(0xFFFFFF) : Color.ofRgb(0x797B86));
        textStack.child(titleLabel);

        LabelComponent descLabel = UIComponents.label(
                Component.literal(quest.description())
        ).color(Color.ofRgb(0xFF5C5C66)).maxWidth(entryWidth - 24);
        textStack.child(descLabel);

        row.child(textStack);
        return row;
    }
}
