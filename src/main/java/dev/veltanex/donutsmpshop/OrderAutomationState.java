/*
 * Runs a client-side state machine that collects delivered order items into the player's
 * inventory, only while DonutSmpServerGuard reports the server, by sending /order and clicking
 * through the container screens that come back. requestCollection checks inventory capacity and
 * adds requests to a FIFO queue. startNextQueuedAttempt takes the head, records the connection,
 * level and starting item count, and tick moves the Phase forward once per client tick by reading
 * screen titles and slot text. Success means the target item count went up; searches that find
 * nothing fall back to an auction search, and uncertain states close the screen and reset. All
 * state is static and shared with the sound, message and screen hooks, and a stale-response window
 * closes late Orders screens after a run ends.
 */
package dev.veltanex.donutsmpshop;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1113;
import net.minecraft.class_124;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

@Environment(EnvType.CLIENT)
public final class OrderAutomationState {
    public static final boolean DEBUG_ORDER_AUTOMATION_CHAT = false;
    public static final boolean DEBUG_ORDER_AUTOMATION_LOGS = false;
    public static final boolean DEBUG_CONTAINER_ID_CHAT = false;
    public static final boolean DEBUG_SOUND_SUPPRESSION = false;
    public static final boolean DEBUG_SUCCESS_CHAT = false;
    public static final boolean DEBUG_TRANSFER_STRATEGY = false;

    /**
     * Sent without a leading slash through the connection's command call; onOutgoingCommand also
     * treats a typed "orders" as this command.
     */
    private static final String ORDER_COMMAND = "order";
    /**
     * Every duration below is counted in client ticks by tick(); phase limits compare against
     * phaseTicks, which transition() zeroes, so each limit restarts whenever the phase changes.
     */
    private static final int COMMAND_OPEN_TIMEOUT_TICKS = 80;
    private static final int SCREEN_STABLE_TICKS = 1;
    private static final int EDIT_ORDER_MINIMUM_AGE_TICKS = 1;
    private static final int EDIT_ORDER_RESCAN_TICKS = 12;
    private static final int COLLECT_ITEMS_MINIMUM_AGE_TICKS = 1;
    private static final int COLLECT_RESULT_TIMEOUT_TICKS = 20;
    private static final int QUICK_MOVE_VERIFY_TICKS = 12;
    private static final int CLICK_COOLDOWN_TICKS = 1;
    /**
     * PHASE_TIMEOUT_TICKS bounds a single phase, while MAX_TOTAL_AUTOMATION_TICKS bounds the whole
     * attempt; totalTicks is only zeroed by reset() or when complete() reuses the Collect Items
     * screen, so a run that keeps switching phases still ends at 500 ticks.
     */
    private static final int PHASE_TIMEOUT_TICKS = 120;
    private static final int MAX_TOTAL_AUTOMATION_TICKS = 500;
    /**
     * Checked against visitedPageKeys after the current page is added, so at most 20 distinct
     * pages are read before the search gives up and falls back.
     */
    private static final int MAX_ORDER_PAGES = 20;
    private static final int STALE_RESPONSE_TIMEOUT_TICKS = 160;
    private static final int HIDDEN_SOUND_CLEANUP_TICKS = 10;
    /**
     * Counts queued requests plus the active one; requestCollection rejects once that sum reaches
     * 64, so at most 64 are ever pending.
     */
    private static final int MAX_PENDING_CONFIRM_REQUESTS = 64;
    /**
     * Minimum gap between two /order sends, enforced through orderCommandNotBeforeTick; the retry
     * delay below applies when the server answers with its command cooldown notice.
     */
    private static final int ORDER_COMMAND_MIN_INTERVAL_TICKS = 8;
    private static final int ORDER_COMMAND_COOLDOWN_RETRY_TICKS = 10;
    /**
     * Number of consecutive ticks with no Orders screen that tickAhFallbackCommand waits for
     * before running the auction search.
     */
    private static final int FALLBACK_QUIET_TICKS = 3;
    /**
     * orderKey strings already opened in this attempt, so rescans after Back or a reopened /order
     * skip them; the page-key set lets the page loop stop at MAX_ORDER_PAGES. Both are cleared
     * when an attempt starts and in reset().
     */
    private static final Set<String> visitedOrderKeys = new HashSet<>();
    private static final Set<String> visitedPageKeys = new HashSet<>();
    /**
     * Containers already closed during the stale-response window; closeStaleResponseScreen closes
     * each id once, and the fallback phase skips closing ids listed here.
     */
    private static final Set<Integer> staleClosedContainerIds = new HashSet<>();
    private static final Deque<OrderRequest> requestQueue = new ArrayDeque<>();
    /**
     * Maps a container id to the session that claimed it. tick ignores containers owned by another
     * session, and shouldCover covers only listed containers. The map is cleared when the stale
     * window ends while idle, on a user /order, or on leaving the server.
     */
    private static final Map<Integer, Long> ownedContainerSessions = new HashMap<>();
    /**
     * Identity-keyed caches: two equal ShopEntry objects that are different instances get separate
     * cache entries. They are filled lazily or by prewarm, and nothing in this class clears them.
     */
    private static final Map<ShopEntry, List<TargetAlias>> targetAliasCache = new IdentityHashMap<>();
    private static final Map<ShopEntry, class_1799> capacityTargetStackCache = new IdentityHashMap<>();
    private static final Map<ShopEntry, class_2960> targetItemIdCache = new IdentityHashMap<>();

    /**
     * IDLE means no attempt is running; isActive() is exactly phase != IDLE, and every path that
     * ends an attempt goes through reset().
     */
    private static Phase phase = Phase.IDLE;
    private static OrderRequest currentRequest;
    private static ShopCategory returnCategory;
    private static ShopEntry targetEntry;
    /**
     * Snapshots taken when an attempt starts; tick compares them by identity and abandons the
     * whole queue if the connection or level object changes.
     */
    private static class_634 startingConnection;
    private static class_638 startingLevel;
    private static int phaseTicks;
    private static int totalTicks;
    private static int clickCooldownTicks;
    /**
     * Observation counters for the current container: screenAgeTicks counts ticks since its id or
     * title last changed, contentStableTicks counts ticks its slot signature stayed the same.
     */
    private static int screenAgeTicks;
    private static int contentStableTicks;
    private static int currentPage;
    /**
     * inventoryCountAtStart is the target item count when the attempt began; collectedAmount is
     * the largest increase seen since, and inventoryCountBeforeQuickMove is the count just before
     * the shift-click.
     */
    private static int inventoryCountAtStart;
    private static int collectedAmount;
    private static int inventoryCountBeforeQuickMove;
    private static String lastScreenIdentity = "";
    private static String lastContentSignature = "";
    private static String lastDebugSlotSignature = "";
    private static String lastContainerDebugIdentity = "";
    /**
     * Key of the Your Orders page on which Next Page was clicked; as long as the page key still
     * equals it, the click has not taken effect yet.
     */
    private static String pendingPageKey;
    private static String currentOrderKey;
    private static String statusText = "";
    /**
     * Set when /order is sent and cleared when an Orders-like screen appears, on the cooldown
     * notice, or by reset(). It blocks duplicate sends and also counts toward sound suppression
     * and screen claiming.
     */
    private static boolean awaitingOrderCommandResponse;
    private static boolean serverReportedNoItems;
    private static boolean quickMoveSent;
    private static boolean targetSourceFoundButTransferFailed;
    private static boolean soundSuppressionFailureLogged;
    /**
     * Set to HIDDEN_SOUND_CLEANUP_TICKS whenever this class closes a container, so close sounds
     * arriving over the next ticks are still suppressed; decremented at the top of tick.
     */
    private static int hiddenSoundCleanupTicks;
    private static int localUiSoundPlaybackDepth;
    /**
     * Advanced on every tick call, even off the server, and is the clock for the /order throttle
     * and the fallback delay; reset() never touches it or orderCommandNotBeforeTick, so the
     * throttle carries over between attempts.
     */
    private static long clientTickCounter;
    private static long orderCommandNotBeforeTick;
    private static boolean orderCommandQueued;
    /**
     * Source slot and container recorded right before the shift-click; -1 means no transfer is in
     * flight.
     */
    private static int collectSourceSlotIndex = -1;
    private static int transferContainerId = -1;
    private static ShopCategory pendingFallbackCategory;
    private static ShopEntry pendingFallbackEntry;
    private static long fallbackCommandNotBeforeTick;
    private static int fallbackQuietTicks;
    /**
     * Both counters pre-increment, so the first request and session ids are 1 and an
     * activeSessionId of 0 means no session is running.
     */
    private static long nextRequestId;
    private static long nextSessionId;
    private static long activeSessionId;
    /**
     * Stale-response window: while staleResponseTicks is above 0 and the state is idle, Orders
     * screens that arrive late are claimed and closed, and targetEntry() reports staleTargetEntry.
     */
    private static int staleResponseTicks;
    private static ShopCategory staleReturnCategory;
    private static ShopEntry staleTargetEntry;
    private static StaleReturn staleReturn = StaleReturn.NONE;

    private OrderAutomationState() { }

    /**
     * Same as requestCollection; returns whether the request was queued or started.
     */
    public static boolean start(ShopCategory category, ShopEntry entry) {
        return requestCollection(category, entry);
    }

    /**
     * Forces every identity cache for each entry of ShopData.mainCategories and computes the max
     * stack size and stable signature text, discarding the results; the fixed sample string is
     * normalized once after the loop.
     */
    public static void prewarm() {
        // Warm the per-target caches ahead of the first collection.
        for (ShopCategory category : ShopData.mainCategories()) {
            for (ShopEntry entry : ShopData.entries(category)) {
                cachedTargetAliases(entry);
                class_1799 target = capacityTargetStack(entry);
                target.method_7914();
                targetItemId(entry);
                OrderStackText.stableSignatureText(target);
            }
        }
        OrderStackText.normalize("ᴄᴏʟʟᴇᴄᴛ Bottle o’ Enchanting minecraft:experience_bottle");
    }

    /**
     * Returns false with no feedback off the server. Otherwise it rejects a full queue, zero
     * capacity, or an item whose pending requests already use up its capacity. Example: with 216
     * free units and a max stack of 64, maxRequests is 4; with one active and two queued requests
     * for the same item, reserved is 3 and this call is accepted as the fourth, while a fifth is
     * rejected.
     */
    public static boolean requestCollection(ShopCategory category, ShopEntry entry) {
        class_310 client = class_310.method_1551();
        if (!DonutSmpServerGuard.isOnDonutSmp()) {
            return false;
        }
        // The active request counts as one of the MAX_PENDING_CONFIRM_REQUESTS places.
        if (requestQueue.size() + (isActive() ? 1 : 0) >= MAX_PENDING_CONFIRM_REQUESTS) {
            display(client, "The order request queue is full.", class_124.field_1061);
            return false;
        }

        InventoryCapacity capacity = inventoryCapacity(client, entry);
        debugCapacity(client, entry, capacity);
        if (capacity.totalCapacity() <= 0) {
            playVillagerNo(client);
            display(client, "No inventory space for " + entry.displayName() + ".", class_124.field_1061);
            debug(client, "Rejected CONFIRM: no inventory capacity");
            return false;
        }

        // Each pending request for the same item reserves up to one stack of space, so reserved
        // requests are checked against the ceiling of capacity divided by max stack size.
        int reservedRequests = reservedRequestsFor(entry);
        if (reservedRequests >= capacity.maxRequests()) {
            playVillagerNo(client);
            display(client, "No inventory space for " + entry.displayName() + ".", class_124.field_1061);
            debug(client, "Rejected CONFIRM: reserved=" + reservedRequests
                    + ", maxByCapacity=" + capacity.maxRequests());
            return false;
        }

        // Remember the local screen and cursor so they can be restored once the queue finishes.
        OrderCursorState.capture(client);
        OrderAutomationUi.rememberCurrentLocalScreen(client);
        // The request is appended before any start attempt, so startNextQueuedAttempt always takes
        // it from the queue like any other.
        OrderRequest request = new OrderRequest(++nextRequestId, category, entry, System.currentTimeMillis());
        requestQueue.addLast(request);
        debug(client, "Accepted CONFIRM request #" + request.id()
                + " for " + entry.displayName() + "; queued=" + requestQueue.size()
                + ", reservedForItem=" + (reservedRequests + 1)
                + ", maxByCapacity=" + capacity.maxRequests());
        // While a run is active the request just waits; tick starts it once the phase is back to
        // IDLE.
        if (isActive()) {
            return true;
        }
        startNextQueuedAttempt(client);
        return true;
    }

    public static boolean queueCurrentRequest() {
        if (targetEntry == null) {
            return false;
        }
        return requestCollection(returnCategory, targetEntry);
    }

    /**
     * Does nothing while a run is active, the queue is empty, or ShopReturnState is busy. A
     * missing player, connection or level drops the whole queue. The loop checks capacity again
     * for the queue head: zero capacity removes every request for that item and tries the next
     * head, and otherwise surplus requests for the head's item are trimmed and the head is
     * started.
     */
    private static void startNextQueuedAttempt(class_310 client) {
        if (isActive() || requestQueue.isEmpty() || ShopReturnState.isBusy()) {
            return;
        }
        if (client.field_1724 == null || client.method_1562() == null || client.field_1687 == null) {
            clearQueue();
            OrderAutomationUi.clear();
            return;
        }

        while (!requestQueue.isEmpty()) {
            OrderRequest candidate = requestQueue.peekFirst();
            InventoryCapacity capacity = inventoryCapacity(client, candidate.entry());
            debugCapacity(client, candidate.entry(), capacity);
            if (capacity.totalCapacity() <= 0) {
                removeQueuedRequestsFor(candidate.entry());
                playVillagerNo(client);
                display(client, "No inventory space for " + candidate.entry().displayName() + ".", class_124.field_1061);
                debug(client, "Skipped queued request #" + candidate.id() + ": no inventory capacity");
                continue;
            }

            // Capacity is positive here, so maxRequests is at least 1 and the head request itself,
            // first in queue order, is always kept.
            int removed = trimQueuedRequestsFor(candidate.entry(), capacity.maxRequests());
            if (removed > 0) {
                display(client, "Queued " + candidate.entry().displayName()
                        + " requests were reduced to match available inventory space.", class_124.field_1061);
            }
            break;
        }
        if (requestQueue.isEmpty()) {
            OrderAutomationUi.restoreAfterWorker(client);
            return;
        }

        currentRequest = requestQueue.removeFirst();
        returnCategory = currentRequest.returnCategory();
        targetEntry = currentRequest.entry();
        // A fresh session id per attempt; containers claimed under an older id are ignored by
        // tick.
        activeSessionId = ++nextSessionId;
        debugSoundLifecycle("started", activeSessionId);

        OrderAutomationUi.rememberCurrentLocalScreen(client);
        startingConnection = client.method_1562();
        startingLevel = client.field_1687;
        // Baseline for collectedAmount; only increases of the target item after this point count
        // as collected.
        inventoryCountAtStart = inventoryItemCount(client);
        targetSourceFoundButTransferFailed = false;
        visitedOrderKeys.clear();
        visitedPageKeys.clear();
        currentPage = 1;
        // The phase is set before sending, so the 80-tick open timeout counts from here even if
        // sendOrderCommand only queues the command because of the throttle.
        transition(Phase.WAIT_ORDER_MENU, "Checking your orders...");
        sendOrderCommand(client);
    }

    /**
     * Order matters: clock and sound cleanup first, server guard, idle work, then the connection
     * check, queued /order retry, fallback phase, timeouts, completion check, server notices,
     * screen recognition, ownership, observation, click cooldown and finally the per-phase
     * handler.
     */
    public static void tick(class_310 client) {
        clientTickCounter++;
        if (hiddenSoundCleanupTicks > 0) {
            hiddenSoundCleanupTicks--;
        }
        if (!DonutSmpServerGuard.isOnDonutSmp()) {
            deactivateOutsideDonutSmp();
            return;
        }
        // While idle only the stale window counts down and the next queued request may start; none
        // of the phase timers advance.
        if (phase == Phase.IDLE) {
            tickStaleResponse(client);
            if (!requestQueue.isEmpty()) {
                startNextQueuedAttempt(client);
            }
            return;
        }
        // Leaving the world or reconnecting abandons both the active attempt and every queued
        // request.
        if (client.field_1724 == null || client.method_1562() != startingConnection
                || client.field_1687 != startingLevel) {
            clearQueue();
            reset();
            OrderAutomationUi.clear();
            return;
        }
        // Resends /order that was delayed by the throttle or the server cooldown; sendOrderCommand
        // checks the throttle again and re-queues if it is still too early.
        if (phase == Phase.WAIT_ORDER_MENU && orderCommandQueued
                && !awaitingOrderCommandResponse) {
            sendOrderCommand(client);
        }

        // The fallback phase keeps its own counters and limits, so the global timeouts below do
        // not apply to it.
        if (phase == Phase.WAIT_AH_FALLBACK_COMMAND) {
            tickAhFallbackCommand(client);
            return;
        }

        totalTicks++;
        phaseTicks++;
        if (clickCooldownTicks > 0) {
            clickCooldownTicks--;
        }
        // Example: an attempt that passes through five phases of 100 ticks each never hits the
        // 120-tick phase limit but still fails at total tick 500.
        if (totalTicks >= MAX_TOTAL_AUTOMATION_TICKS || phaseTicks >= PHASE_TIMEOUT_TICKS) {
            failUncertain(client, "Order collection timed out. Try again.");
            return;
        }

        // Checked before any screen logic, so an inventory increase completes the attempt even if
        // the server already closed the screen; during VERIFY_QUICK_MOVE it waits until the cursor
        // holds nothing.
        updateCollectedAmount(client);
        if (collectedAmount > 0 && (phase == Phase.WAIT_COLLECT_RESPONSE
                || (phase == Phase.VERIFY_QUICK_MOVE && isContainerCursorEmpty(client)))) {
            complete(client);
            return;
        }
        // The flag is set by allowGameMessage while messages are processed and handled here on the
        // next tick.
        if (serverReportedNoItems) {
            handleServerReportedEmptyOrder(client);
            return;
        }

        // Without a container screen the observation is cleared, so the next screen starts from
        // age 0; only WAIT_ORDER_MENU fails here, after 80 ticks, and the other phases rely on the
        // phase timeout.
        if (!(client.field_1755 instanceof class_465<?> screen)) {
            resetScreenObservation();
            if (phase == Phase.WAIT_ORDER_MENU && phaseTicks >= COMMAND_OPEN_TIMEOUT_TICKS) {
                failUncertain(client, "Orders menu did not open. Try again.");
            }
            return;
        }

        class_1703 menu = screen.method_17577();
        String title = OrderStackText.normalize(screen.method_25440().getString());
        if (!looksLikeOrdersScreen(client, title, menu)) {
            resetScreenObservation();
            if (phase == Phase.WAIT_ORDER_MENU && phaseTicks >= COMMAND_OPEN_TIMEOUT_TICKS) {
                failUncertain(client, "Orders menu did not open. Try again.");
            }
            return;
        }
        // putIfAbsent returns the earlier owner, so a container first claimed by
        // onScreenInitialized for a different session is skipped rather than clicked.
        awaitingOrderCommandResponse = false;
        Long ownerSession = ownedContainerSessions.putIfAbsent(menu.field_7763, activeSessionId);
        if (ownerSession != null && ownerSession != activeSessionId) {
            debug(client, "Ignoring stale container " + menu.field_7763
                    + " owned by session " + ownerSession);
            return;
        }
        updateScreenObservation(client, title, menu);

        // Observation keeps running during the click cooldown, so a screen counts as stable again
        // by the time clicks are allowed.
        if (clickCooldownTicks > 0) {
            return;
        }

        switch (phase) {
            case WAIT_ORDER_MENU -> tickOrderMenu(client, title, menu);
            case WAIT_YOUR_ORDERS -> tickYourOrders(client, title, menu);
            case WAIT_RETURN_TO_YOUR_ORDERS -> tickReturnToYourOrders(title);
            case WAIT_EDIT_ORDER_CONTENT -> tickEditOrder(client, title, menu);
            case WAIT_COLLECT_RESPONSE -> tickCollectResponse(client, title, menu);
            case WAIT_COLLECT_ITEMS_CONTENT -> tickCollectItems(client, title, menu);
            case VERIFY_QUICK_MOVE -> tickVerifyQuickMove(client);
            default -> { }
        }
    }

    public static boolean isActive() {
        return phase != Phase.IDLE;
    }

    public static boolean hasPendingRequests() {
        return !requestQueue.isEmpty();
    }

    /**
     * Covers only container screens with an Orders-like title whose container id has been claimed;
     * a user-opened Orders screen outside a session is not claimed and stays visible.
     */
    public static boolean shouldCover(class_437 screen) {
        if (!DonutSmpServerGuard.isOnDonutSmp()) {
            return false;
        }
        if (!(screen instanceof class_465<?> handled)) {
            return false;
        }
        String title = OrderStackText.normalize(screen.method_25440().getString());
        return isOrdersTitle(title) && ownedContainerSessions.containsKey(handled.method_17577().field_7763);
    }

    /**
     * While idle the status still reads as a delayed close, because outside a run the status is
     * only shown during the stale window or while requests wait.
     */
    public static String statusText() {
        String base = isActive() ? statusText : "Closing delayed Orders screen...";
        return requestQueue.isEmpty()
                ? base
                : base + " | Queued: " + requestQueue.size();
    }

    /**
     * While idle it returns the entry saved for the stale window, or null when no window is armed.
     */
    public static ShopEntry targetEntry() {
        return isActive() ? targetEntry : staleTargetEntry;
    }

    /**
     * Every overload ends in the identifier-based check and catches Throwable, reporting through
     * onSoundSuppressionFailure and returning false.
     */
    public static boolean shouldSuppressHiddenOrderSound(class_3414 sound) {
        if (sound == null || !isSuppressingHiddenOrderSounds()) {
            return false;
        }
        try {
            return shouldSuppressHiddenOrderSound(sound.comp_3319());
        } catch (Throwable throwable) {
            onSoundSuppressionFailure("sound-event", throwable);
            return false;
        }
    }

    /**
     * Unwraps the holder into its sound event and passes volume and pitch along; a null holder or
     * event is never suppressed.
     */
    public static boolean shouldSuppressHiddenOrderSound(
            class_6880<class_3414> soundHolder,
            class_3419 source,
            float volume,
            float pitch,
            String playbackPath
    ) {
        if (!isSuppressingHiddenOrderSounds()) {
            return false;
        }
        if (soundHolder == null) {
            debugHiddenOrderSound(null, source, volume, pitch, playbackPath, false, "null sound holder");
            return false;
        }
        try {
            class_3414 sound = soundHolder.comp_349();
            if (sound == null) {
                debugHiddenOrderSound(null, source, volume, pitch, playbackPath, false, "null sound event");
                return false;
            }
            return shouldSuppressHiddenOrderSound(
                    sound.comp_3319(), source, volume, pitch, playbackPath);
        } catch (Throwable throwable) {
            onSoundSuppressionFailure(playbackPath, throwable);
            return false;
        }
    }

    /**
     * Without a source only the path rules decide.
     */
    public static boolean shouldSuppressHiddenOrderSound(class_2960 soundId) {
        return shouldSuppressHiddenOrderSound(soundId, null, null, null, "unspecified");
    }

    /**
     * Reads the source through safeSoundSource, so a failing source read yields null and only the
     * path rules apply; volume and pitch are passed as null.
     */
    public static boolean shouldSuppressHiddenOrderSound(
            class_1113 sound,
            String playbackPath
    ) {
        if (!isSuppressingHiddenOrderSounds()) {
            return false;
        }
        if (sound == null) {
            debugHiddenOrderSound(null, null, null, null, playbackPath, false, "null sound instance");
            return false;
        }
        try {
            class_2960 soundId = sound.method_4775();
            if (soundId == null) {
                debugHiddenOrderSound(null, null, null, null, playbackPath, false, "null sound identifier");
                return false;
            }
            return shouldSuppressHiddenOrderSound(
                    soundId,
                    safeSoundSource(sound, playbackPath),
                    null,
                    null,
                    playbackPath);
        } catch (Throwable throwable) {
            onSoundSuppressionFailure(playbackPath, throwable);
            return false;
        }
    }

    /**
     * Checks run in order: null identifier, suppression window, local UI playback, this mod's
     * namespace, null path, and finally the fixed list of sounds.
     */
    public static boolean shouldSuppressHiddenOrderSound(
            class_2960 soundId,
            class_3419 source,
            Float volume,
            Float pitch,
            String playbackPath
    ) {
        if (soundId == null) {
            debugHiddenOrderSound(null, source, volume, pitch, playbackPath, false, "null sound identifier");
            return false;
        }

        try {
            if (!isSuppressingHiddenOrderSounds()) {
                return false;
            }
            // Non-zero only while playLocalUiButtonClick is playing its own click, which must stay
            // audible.
            if (localUiSoundPlaybackDepth > 0) {
                debugHiddenOrderSound(soundId, source, volume, pitch,
                        playbackPath, false, "user-facing local UI sound");
                return false;
            }

            String namespace = soundId.method_12836();
            // Sounds from this mod are user-facing and stay audible.
            if (DonutSMPShop.MOD_ID.equals(namespace)) {
                debugHiddenOrderSound(soundId, source, volume, pitch,
                        playbackPath, false, "mod sound allowed");
                return false;
            }

            String path = soundId.method_12832();
            if (path == null) {
                debugHiddenOrderSound(soundId, source, volume, pitch,
                        playbackPath, false, "null sound path");
                return false;
            }
            // A sound from the source compared first is suppressed whatever its path; otherwise
            // the path must match a listed prefix or exact name. Example: ui.button.click and
            // block.note_block.harp are suppressed, while block.chest.locked is not, since chest
            // sounds are matched only by exact open and close names.
            boolean suppress = source == class_3419.field_61058
                    || path.startsWith("ui.")
                    || path.startsWith("block.note_block.")
                    || path.startsWith("block.wooden_button.")
                    || path.startsWith("block.stone_button.")
                    || path.equals("block.lever.click")
                    || path.startsWith("block.dispenser.")
                    || path.startsWith("block.shulker_box.")
                    || path.equals("block.chest.open")
                    || path.equals("block.chest.close")
                    || path.equals("block.ender_chest.open")
                    || path.equals("block.ender_chest.close")
                    || path.equals("block.barrel.open")
                    || path.equals("block.barrel.close")
                    || path.equals("entity.item.pickup")
                    || path.equals("entity.experience_orb.pickup")
                    || path.equals("entity.player.levelup");
            debugHiddenOrderSound(soundId, source, volume, pitch, playbackPath,
                    suppress, suppress ? "known hidden GUI sound" : "unknown sound allowed");
            if (suppress) {
                DonutSMPShop.LOGGER.debug("Orders automation: suppressed hidden GUI sound {}", soundId);
            }
            return suppress;
        } catch (Throwable throwable) {
            onSoundSuppressionFailure(playbackPath, throwable);
            return false;
        }
    }

    private static void debugHiddenOrderSound(
            class_2960 soundId,
            class_3419 source,
            Float volume,
            Float pitch,
            String playbackPath,
            boolean suppressed,
            String reason
    ) {
    }

    /**
     * Returns null instead of throwing, and a null source simply fails the source test in the main
     * check.
     */
    private static class_3419 safeSoundSource(
            class_1113 sound,
            String playbackPath
    ) {
        try {
            return sound.method_4774();
        } catch (Throwable throwable) {
            onSoundSuppressionFailure(playbackPath + "-source", throwable);
            return null;
        }
    }

    private static Float safeSoundVolume(
            class_1113 sound,
            String playbackPath
    ) {
        try {
            return sound.method_4781();
        } catch (Throwable throwable) {
            onSoundSuppressionFailure(playbackPath + "-volume", throwable);
            return null;
        }
    }

    private static Float safeSoundPitch(
            class_1113 sound,
            String playbackPath
    ) {
        try {
            return sound.method_4782();
        } catch (Throwable throwable) {
            onSoundSuppressionFailure(playbackPath + "-pitch", throwable);
            return null;
        }
    }

    public static void onSoundSuppressionFailure(
            String context,
            Throwable throwable
    ) {
        // Failures are ignored; the sound simply stays audible.
    }

    /**
     * The window is open while an /order reply is pending, during the fallback phase, for a few
     * ticks after this class closes a container, or while the current screen is a claimed Orders
     * container.
     */
    public static boolean isSuppressingHiddenOrderSounds() {
        try {
            if (!DonutSmpServerGuard.isOnDonutSmp()) {
                return false;
            }
            class_310 client = class_310.method_1551();
            // Only the Orders GUI opened or retained by automation owns order sounds.
            return awaitingOrderCommandResponse
                    || phase == Phase.WAIT_AH_FALLBACK_COMMAND
                    || hiddenSoundCleanupTicks > 0
                    || (client != null
                    && client.field_1755 != null
                    && shouldCover(client.field_1755));
        } catch (Throwable throwable) {
            onSoundSuppressionFailure("automation-ownership-check", throwable);
            return false;
        }
    }

    /**
     * When no run is active, a typed /order or /orders ends the stale window and drops every
     * claim, so the screen it opens is neither auto-closed nor covered. Example: "/order" is
     * normalized and the leading slash is stripped, leaving "order".
     */
    public static void onOutgoingCommand(String rawCommand) {
        if (!DonutSmpServerGuard.isOnDonutSmp() || isActive()) {
            return;
        }
        String command = OrderStackText.normalize(rawCommand);
        if (command.startsWith("/")) {
            command = command.substring(1).trim();
        }
        if (command.equals(ORDER_COMMAND) || command.equals("orders")) {
            clearStaleResponse();
            ownedContainerSessions.clear();
            hiddenSoundCleanupTicks = 0;
        }
    }

    /**
     * Claims an Orders-titled container as it is initialized if a run is active, an /order reply
     * is pending, or the stale window is open. When no session is active it uses nextSessionId,
     * the last issued id; after session 3 ends, a late screen is claimed for 3.
     */
    public static void onScreenInitialized(class_437 screen) {
        if (!DonutSmpServerGuard.isOnDonutSmp()
                || !(screen instanceof class_465<?> handled)) {
            return;
        }
        String title = OrderStackText.normalize(screen.method_25440().getString());
        if (!isOrdersTitle(title)) {
            return;
        }
        boolean ownedByAutomation = isActive()
                || awaitingOrderCommandResponse
                || staleResponseTicks > 0;
        if (ownedByAutomation) {
            long sessionId = activeSessionId == 0L
                    ? nextSessionId
                    : activeSessionId;
            ownedContainerSessions.putIfAbsent(handled.method_17577().field_7763, sessionId);
            debug(class_310.method_1551(),
                    "Claimed automation-owned container " + handled.method_17577().field_7763
                            + " for session " + sessionId);
        }
    }

    /**
     * Returns false for the two server notices it consumes and true otherwise; messages pass
     * through untouched off the server or while idle.
     */
    public static boolean allowGameMessage(class_2561 component) {
        if (!DonutSmpServerGuard.isOnDonutSmp() || !isActive()) {
            return true;
        }
        String message = OrderStackText.normalize(component.getString());
        // The cooldown notice re-queues /order at least 10 ticks later and zeroes phaseTicks so
        // the 80-tick open timeout starts over.
        if (message.contains("wait another") && message.contains("command")) {
            awaitingOrderCommandResponse = false;
            orderCommandQueued = true;
            orderCommandNotBeforeTick = Math.max(orderCommandNotBeforeTick,
                    clientTickCounter + ORDER_COMMAND_COOLDOWN_RETRY_TICKS);
            phaseTicks = 0;
            debug(class_310.method_1551(), "Server command cooldown detected; delaying /order retry");
            return false;
        }
        // Only recorded here; tick handles it on its next pass through
        // handleServerReportedEmptyOrder.
        if (message.contains("no items to collect")
                || message.contains("no item to collect")) {
            serverReportedNoItems = true;
            debug(class_310.method_1551(), "Server reported an empty order");
            return false;
        }
        return true;
    }

    /**
     * The try/finally keeps the depth counter balanced even when playback throws.
     */
    public static void playLocalUiButtonClick(class_310 client) {
        if (client == null || client.field_1724 == null) {
            return;
        }
        localUiSoundPlaybackDepth++;
        try {
            // Counted so the suppression check lets this user-facing click through.
            client.field_1724.method_5783(class_3417.field_15015.comp_349(), 0.45f, 1.0f);
        } finally {
            localUiSoundPlaybackDepth--;
        }
    }

    /**
     * When idle it drops the queue and cursor capture and closes a pending stale screen. When
     * active it arms the stale window, closes the screen, clears everything and restores the local
     * UI.
     */
    public static void cancelByUser() {
        if (!isActive()) {
            clearQueue();
            OrderCursorState.clear();
            closeStaleResponseScreen(class_310.method_1551());
            OrderAutomationUi.clear();
            return;
        }
        class_310 client = class_310.method_1551();
        // User cancellation is final, so no return screen is armed.
        armStaleResponse(StaleReturn.NONE);
        // armStaleResponse must run before reset, which nulls the targetEntry it checks; closing
        // after arming lets closeHandledScreen record this container as already closed.
        closeHandledScreen(client);
        clearQueue();
        reset();
        display(client, "Order collection cancelled.");
        OrderAutomationUi.restoreAfterWorker(client);
    }
    public static void cancelForNewShopAction() {
        // Intentionally a no-op.
    }

    /**
     * The server may open straight into a deeper screen, so titles are checked before looking for
     * the Your Orders button, which is only clicked once the screen is stable.
     */
    private static void tickOrderMenu(class_310 client, String title, class_1703 menu) {
        if (isCollectItemsScreen(title)) {
            transition(Phase.WAIT_COLLECT_ITEMS_CONTENT, collectingStatus());
            return;
        }
        if (isEditOrderScreen(title)) {
            transition(Phase.WAIT_EDIT_ORDER_CONTENT, collectingStatus());
            return;
        }
        if (isYourOrdersScreen(title)) {
            transition(Phase.WAIT_YOUR_ORDERS, findingStatus());
            return;
        }

        if (!screenReady(SCREEN_STABLE_TICKS, SCREEN_STABLE_TICKS)) {
            return;
        }
        class_1735 yourOrders = findSlotByText(client, menu, List.of("your orders"));
        if (yourOrders == null) {
            return;
        }
        click(client, menu, yourOrders, class_1713.field_7790, "Your Orders");
        transition(Phase.WAIT_YOUR_ORDERS, findingStatus());
    }

    /**
     * After Next Page the page key stays unchanged until the server redraws; transition zeroes
     * phaseTicks, so if the key is still the same 6 ticks after the click the last page is taken
     * as reached. Fallback reason: NO_ORDER_FOUND when no matching order was opened this attempt,
     * NO_ITEMS_LEFT otherwise.
     */
    private static void tickYourOrders(class_310 client, String title, class_1703 menu) {
        if (isCollectItemsScreen(title)) {
            transition(Phase.WAIT_COLLECT_ITEMS_CONTENT, collectingStatus());
            return;
        }
        if (isEditOrderScreen(title)) {
            transition(Phase.WAIT_EDIT_ORDER_CONTENT, collectingStatus());
            return;
        }
        if (!isYourOrdersScreen(title)) {
            return;
        }

        // Wait until the visible slots have settled before reading the page.
        if (!screenReady(SCREEN_STABLE_TICKS, SCREEN_STABLE_TICKS)) {
            return;
        }

        debugSlotsOnce(client, title, menu);
        String pageKey = pageKey(client, title, menu);
        if (pendingPageKey != null) {
            if (pendingPageKey.equals(pageKey)) {
                if (phaseTicks < 6) {
                    return;
                }
                fallbackToAh(client, visitedOrderKeys.isEmpty()
                        ? FailureReason.NO_ORDER_FOUND
                        : FailureReason.NO_ITEMS_LEFT);
                return;
            }
            pendingPageKey = null;
        }

        // Opens the first matching order in slot order that has not been visited; it is marked
        // visited before the click, so a failed collect never reopens it.
        class_1735 targetOrder = findUnvisitedTargetOrder(client, menu);
        if (targetOrder != null) {
            currentOrderKey = orderKey(targetOrder);
            visitedOrderKeys.add(currentOrderKey);
            debug(client, "Opening matching order " + currentOrderKey);
            click(client, menu, targetOrder, class_1713.field_7790, targetEntry.displayName());
            transition(Phase.WAIT_EDIT_ORDER_CONTENT, collectingStatus());
            return;
        }

        // The page is recorded before paging, so the MAX_ORDER_PAGES check includes it; with no
        // Next Page slot or the cap reached, the search ends in the AH fallback.
        visitedPageKeys.add(pageKey);
        class_1735 nextPage = findNextPageSlot(client, menu);
        if (nextPage != null && visitedPageKeys.size() < MAX_ORDER_PAGES) {
            pendingPageKey = pageKey;
            click(client, menu, nextPage, class_1713.field_7790, "Next Page");
            currentPage++;
            transition(Phase.WAIT_YOUR_ORDERS, findingStatus());
            return;
        }

        fallbackToAh(client, visitedOrderKeys.isEmpty()
                ? FailureReason.NO_ORDER_FOUND
                : FailureReason.NO_ITEMS_LEFT);
    }

    /**
     * While the old Your Orders title is still showing, the click has not landed yet, so the
     * handler waits; after 12 ticks without a validated COLLECT button it goes back and tries the
     * next order.
     */
    private static void tickEditOrder(class_310 client, String title, class_1703 menu) {
        if (isCollectItemsScreen(title)) {
            transition(Phase.WAIT_COLLECT_ITEMS_CONTENT, collectingStatus());
            return;
        }
        if (isYourOrdersScreen(title)) {
            return;
        }
        if (!isEditOrderScreen(title) || !screenReady(EDIT_ORDER_MINIMUM_AGE_TICKS, SCREEN_STABLE_TICKS)) {
            return;
        }

        debugSlotsOnce(client, title, menu);
        // A COLLECT button is accepted when its own text names the target, or when any other
        // non-player slot on the screen matches the target by item or alias.
        class_1735 collect = findCollectButton(client, menu);
        // Require proof on the validated COLLECT button, or at the complete Edit Order
        // screen level. Title text alone can describe a different product.
        boolean containsTarget = collect != null
                && matchesTargetText(OrderStackText.readableText(client, collect.method_7677()));
        boolean targetElsewhereOnScreen = screenContainsTarget(client, menu);
        if (collect != null) {
            debug(client, "COLLECT candidate slot " + collect.field_7874 + ": targetInCollect="
                    + containsTarget + ", targetInScreen=" + targetElsewhereOnScreen);
        }
        if (collect != null
                && (containsTarget || targetElsewhereOnScreen)) {
            debug(client, "Validated COLLECT button for target item");
            click(client, menu, collect, class_1713.field_7790, "COLLECT");
            transition(Phase.WAIT_COLLECT_RESPONSE, collectingStatus());
            return;
        }
        // Without a validated target after the rescan window, move on to the next order.
        if (phaseTicks >= EDIT_ORDER_RESCAN_TICKS) {
            debug(client, "Stable Edit Order content has no validated collectable target; checking the next order");
            returnToYourOrders(client, menu);
        }
    }

    /**
     * Waits only for the Your Orders title; if Back never arrives, the phase timeout ends the
     * attempt.
     */
    private static void tickReturnToYourOrders(String title) {
        if (isYourOrdersScreen(title)) {
            transition(Phase.WAIT_YOUR_ORDERS, findingStatus());
        }
    }

    /**
     * After COLLECT the server either delivers items, which shows up as an increase, or opens
     * Collect Items; 20 ticks without either counts the order as empty.
     */
    private static void tickCollectResponse(class_310 client, String title, class_1703 menu) {
        if (collectedAmount > 0) {
            complete(client);
            return;
        }
        if (isCollectItemsScreen(title)) {
            transition(Phase.WAIT_COLLECT_ITEMS_CONTENT, collectingStatus());
            return;
        }
        if (phaseTicks >= COLLECT_RESULT_TIMEOUT_TICKS) {
            debug(client, "COLLECT produced no target item or collect screen; checking the next order");
            returnToYourOrders(client, menu);
        }
    }

    /**
     * A stack held on the cursor stops the entire queue instead of clicking around it. Otherwise
     * one stack is chosen and shift-clicked, after recording the source slot, container and
     * pre-click item count that verification compares against.
     */
    private static void tickCollectItems(class_310 client, String title, class_1703 menu) {
        if (collectedAmount > 0) {
            complete(client);
            return;
        }
        if (!isCollectItemsScreen(title)
                || !screenReady(COLLECT_ITEMS_MINIMUM_AGE_TICKS, SCREEN_STABLE_TICKS)) {
            return;
        }
        if (!menu.method_34255().method_7960()) {
            cancelForCursorStack(client);
            return;
        }

        debugSlotsOnce(client, title, menu);
        List<class_1735> matchingSlots = matchingItemSlots(client, menu);
        debugCollectItemCandidates(client, title, menu, matchingSlots);
        class_1735 collectable = chooseOneCollectSlot(matchingSlots);
        if (collectable == null) {
            if (phaseTicks >= EDIT_ORDER_RESCAN_TICKS) {
                debug(client, "Collect Items contains no safe target stack; checking the next order");
                returnToYourOrders(client, menu);
            }
            return;
        }

        InventoryCapacity capacity = inventoryCapacity(client, targetEntry);
        inventoryCountBeforeQuickMove = inventoryItemCount(client);
        collectSourceSlotIndex = collectable.field_7874;
        transferContainerId = menu.field_7763;
        debugTransferAttempt(client, title, menu, collectable, capacity);
        // click returns false during the cooldown or without a player or interaction manager; the
        // phase then stays the same and the next tick tries again.
        quickMoveSent = click(client, menu, collectable, class_1713.field_7794,
                "primary manual-style shift-click");
        if (quickMoveSent) {
            transition(Phase.VERIFY_QUICK_MOVE, "Verifying collected " + targetEntry.displayName() + "...");
        }
    }

    /**
     * Success needs an increase, either since the attempt began or since the click, plus an empty
     * cursor. After 12 ticks with no increase, a held cursor stack cancels the queue; otherwise
     * the attempt is marked as a failed transfer and the next order is tried.
     */
    private static void tickVerifyQuickMove(class_310 client) {
        updateCollectedAmount(client);
        if ((collectedAmount > 0 || inventoryItemCount(client) > inventoryCountBeforeQuickMove)
                && isContainerCursorEmpty(client)) {
            complete(client);
            return;
        }
        if (!quickMoveSent || phaseTicks < QUICK_MOVE_VERIFY_TICKS) {
            return;
        }
        if (client.field_1755 instanceof class_465<?> containerScreen
                && !containerScreen.method_17577().method_34255().method_7960()) {
            cancelForCursorStack(client);
            return;
        }

        int after = inventoryItemCount(client);
        // This flag makes fallbackToAh fail the attempt instead of opening the Auction House,
        // since a matching stack was seen but did not move.
        targetSourceFoundButTransferFailed = true;
        debugTransferResult(client, after, "no delta");
        debug(client, "QUICK_MOVE produced no inventory increase; checking the next order");
        if (client.field_1755 instanceof class_465<?> containerScreen) {
            // Do not use QUICK_MOVE a second time on this source stack.
            returnToYourOrders(client, containerScreen.method_17577());
        } else {
            failUncertain(client, "Could not verify the collected item. Try again.");
        }
    }

    /**
     * No container screen counts as an empty cursor, so completion does not wait on a screen the
     * server already closed.
     */
    private static boolean isContainerCursorEmpty(class_310 client) {
        return !(client.field_1755 instanceof class_465<?> containerScreen)
                || containerScreen.method_17577().method_34255().method_7960();
    }

    /**
     * The flag is cleared first so each notice is handled once; without a screen to go Back from,
     * /order is reopened from page 1 and visited keys skip orders already checked.
     */
    private static void handleServerReportedEmptyOrder(class_310 client) {
        serverReportedNoItems = false;
        if (collectedAmount > 0) {
            complete(client);
            return;
        }
        debug(client, "Server reported no items to collect; checking the next matching order");
        if (client.field_1755 instanceof class_465<?> containerScreen) {
            returnToYourOrders(client, containerScreen.method_17577());
            return;
        }
        currentPage = 1;
        pendingPageKey = null;
        transition(Phase.WAIT_ORDER_MENU, "Checking your other orders...");
        sendOrderCommand(client);
    }

    /**
     * Clearing quickMoveSent here keeps a pending verification from acting after the screen
     * changes; without Back or Return, the screen is closed and /order is sent again.
     */
    private static void returnToYourOrders(class_310 client, class_1703 menu) {
        quickMoveSent = false;
        class_1735 back = findSlotByText(client, menu, List.of("back", "return"));
        if (back != null) {
            click(client, menu, back, class_1713.field_7790, "Back");
            transition(Phase.WAIT_RETURN_TO_YOUR_ORDERS, findingStatus());
            return;
        }
        // Without a Back control, reopen /order; visited order keys keep already
        // checked orders from being opened again.
        debug(client, "No Back button found; reopening /order once to continue with unvisited orders");
        closeHandledScreen(client);
        currentPage = 1;
        pendingPageKey = null;
        transition(Phase.WAIT_ORDER_MENU, "Checking your other orders...");
        sendOrderCommand(client);
    }

    /**
     * Returns the first matching unvisited slot, or null when every match on this page was already
     * opened.
     */
    private static class_1735 findUnvisitedTargetOrder(class_310 client, class_1703 menu) {
        for (class_1735 slot : nonEmptyServerSlots(client, menu)) {
            if (matchesTargetSlot(client, slot) && !visitedOrderKeys.contains(orderKey(slot))) {
                return slot;
            }
        }
        return null;
    }

    /**
     * A slot with an explicit collect label is returned at once; otherwise the last slot seen that
     * has one of the listed icons and mentions collect or delivered wins. Example: two such icons
     * in slots 10 and 12 give slot 12.
     */
    private static class_1735 findCollectButton(class_310 client, class_1703 menu) {
        class_1735 likely = null;
        for (class_1735 slot : nonEmptyServerSlots(client, menu)) {
            // An explicit collect label wins; a likely icon is only the fallback.
            class_1799 item = slot.method_7677();
            String raw = OrderStackText.normalize(item.method_7964().getString());
            String readable = OrderStackText.normalizedText(client, item);
            if (raw.contains("collect") || readable.contains("click to collect")
                    || readable.contains("collect items")) {
                return slot;
            }
            if (isLikelyCollectIcon(item)
                    && (readable.contains("collect") || readable.contains("delivered"))) {
                likely = slot;
            }
        }
        return likely;
    }

    /**
     * Compares the stack's item against six fixed items; icons alone never select a button, since
     * findCollectButton also requires matching text.
     */
    private static boolean isLikelyCollectIcon(class_1799 item) {
        return item.method_31574(class_1802.field_8106) || item.method_31574(class_1802.field_8247)
                || item.method_31574(class_1802.field_8239) || item.method_31574(class_1802.field_16307)
                || item.method_31574(class_1802.field_8388) || item.method_31574(class_1802.field_8836);
    }

    /**
     * The first pass looks only at display names, so a slot named Back wins over one whose lore
     * merely mentions back; the second pass searches the full readable text.
     */
    private static class_1735 findSlotByText(class_310 client, class_1703 menu, List<String> expectedTexts) {
        for (class_1735 slot : nonEmptyServerSlots(client, menu)) {
            // Item names first, then the full item text.
            String raw = OrderStackText.normalize(slot.method_7677().method_7964().getString());
            if (containsAny(raw, expectedTexts)) {
                return slot;
            }
        }
        for (class_1735 slot : nonEmptyServerSlots(client, menu)) {
            String readable = OrderStackText.normalizedText(client, slot.method_7677());
            if (containsAny(readable, expectedTexts)) {
                return slot;
            }
        }
        return null;
    }

    /**
     * Matches "next page" anywhere in the readable text, or a display name that is exactly "next".
     */
    private static class_1735 findNextPageSlot(class_310 client, class_1703 menu) {
        for (class_1735 slot : nonEmptyServerSlots(client, menu)) {
            String text = OrderStackText.normalizedText(client, slot.method_7677());
            if (text.contains("next page")
                    || OrderStackText.normalize(slot.method_7677().method_7964().getString()).equals("next")) {
                return slot;
            }
        }
        return null;
    }

    private static boolean screenContainsTarget(class_310 client, class_1703 menu) {
        for (class_1735 slot : nonEmptyServerSlots(client, menu)) {
            if (matchesTargetSlot(client, slot)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches by exact item first, then by any cached alias inside the slot's readable text.
     */
    private static boolean matchesTargetSlot(class_310 client, class_1735 slot) {
        return slot.method_7677().method_31574(targetEntry.orderMatchItem())
                || matchesTargetText(OrderStackText.readableText(client, slot.method_7677()));
    }

    /**
     * Tries each alias in both normalized and loose form; loose normalization of both sides lets
     * differing punctuation or spacing still match.
     */
    private static boolean matchesTargetText(String readable) {
        String normalized = OrderStackText.normalize(readable);
        String loose = OrderStackText.looseNormalize(readable);
        for (TargetAlias alias : cachedTargetAliases(targetEntry)) {
            if (normalized.contains(alias.normalized()) || loose.contains(alias.loose())) {
                return true;
            }
        }
        return false;
    }

    private static List<TargetAlias> cachedTargetAliases(ShopEntry entry) {
        return targetAliasCache.computeIfAbsent(entry, OrderAutomationState::buildTargetAliases);
    }

    /**
     * Aliases come from the match name, display name, registry id and extra aliases; distinct
     * drops duplicate normalized pairs while keeping the first occurrence in that order.
     */
    private static List<TargetAlias> buildTargetAliases(ShopEntry entry) {
        List<String> aliases = new ArrayList<>();
        aliases.add(entry.orderMatchName());
        aliases.add(entry.displayName());
        aliases.add(targetItemId(entry).toString());
        aliases.addAll(entry.orderAliases());
        return aliases.stream()
                .map(alias -> new TargetAlias(
                        OrderStackText.normalize(alias),
                        OrderStackText.looseNormalize(alias)))
                .distinct()
                .toList();
    }

    /**
     * Exact item matches take priority; the text fallback skips slots whose names contain collect,
     * back or next, so control buttons that mention the target are never chosen as a source.
     */
    private static List<class_1735> matchingItemSlots(class_310 client, class_1703 menu) {
        List<class_1735> result = new ArrayList<>();
        for (class_1735 slot : nonEmptyServerSlots(client, menu)) {
            if (slot.method_7677().method_31574(targetEntry.orderMatchItem())) {
                result.add(slot);
            }
        }
        if (!result.isEmpty()) {
            return result;
        }
        // Fallback by readable text only, never by naive partial item equality.
        for (class_1735 slot : nonEmptyServerSlots(client, menu)) {
            String raw = OrderStackText.normalize(slot.method_7677().method_7964().getString());
            if (!raw.contains("collect") && !raw.contains("back") && !raw.contains("next")
                    && matchesTargetText(OrderStackText.readableText(client, slot.method_7677()))) {
                result.add(slot);
            }
        }
        return result;
    }

    private static void debugCollectItemCandidates(
            class_310 client,
            String title,
            class_1703 menu,
            List<class_1735> candidates
    ) {
    }

    /**
     * Skips empty stacks and stacks larger than the target's max stack size, and keeps the largest
     * remaining one. Example: with max 64 and counts 10, 64 and 128, the 64 stack is chosen; ties
     * keep the earlier slot.
     */
    private static class_1735 chooseOneCollectSlot(List<class_1735> matchingSlots) {
        int maxStackSize = Math.max(1, capacityTargetStack(targetEntry).method_7914());
        class_1735 best = null;
        for (class_1735 slot : matchingSlots) {
            int count = slot.method_7677().method_7947();
            if (count <= 0 || count > maxStackSize) {
                continue;
            }
            if (best == null || count > best.method_7677().method_7947()) {
                best = slot;
            }
        }
        return best;
    }

    /**
     * Excludes slots backed by the player's own inventory object, compared by identity, so only
     * container slots are searched and clicked.
     */
    private static List<class_1735> nonEmptyServerSlots(class_310 client, class_1703 menu) {
        List<class_1735> result = new ArrayList<>();
        for (class_1735 slot : menu.field_7761) {
            if (slot.field_7871 != client.field_1724.method_31548() && slot.method_7681()) {
                result.add(slot);
            }
        }
        return result;
    }

    /**
     * Wider than isOrdersTitle: a screen whose title does not mention orders still counts when a
     * slot offers Your Orders or collect text.
     */
    private static boolean looksLikeOrdersScreen(class_310 client, String title, class_1703 menu) {
        return isOrdersTitle(title)
                || findSlotByText(client, menu, List.of("your orders", "collect items", "collect")) != null;
    }

    /**
     * Any title containing "order" qualifies, which covers "orders", "your orders" and "edit
     * order".
     */
    private static boolean isOrdersTitle(String title) {
        return title.contains("order") || title.contains("collect item") || title.contains("edit order");
    }

    private static boolean isYourOrdersScreen(String title) {
        return title.contains("your order");
    }

    private static boolean isEditOrderScreen(String title) {
        return title.contains("edit order");
    }

    private static boolean isCollectItemsScreen(String title) {
        return title.contains("collect item");
    }

    /**
     * Each expected text is normalized on every call, so callers may pass raw labels such as "Your
     * Orders".
     */
    private static boolean containsAny(String value, List<String> expectedTexts) {
        for (String expected : expectedTexts) {
            if (value.contains(OrderStackText.normalize(expected))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists every non-player slot by index with its registry id, count and stable text, or empty.
     * Example: "|0:empty|1:<id>:64:<text>". Any change to any slot changes the string, which
     * resets the stability counter.
     */
    private static String menuContentSignature(class_310 client, class_1703 menu) {
        StringBuilder signature = new StringBuilder();
        for (class_1735 slot : menu.field_7761) {
            if (slot.field_7871 == client.field_1724.method_31548()) {
                continue;
            }
            class_1799 item = slot.method_7677();
            if (item.method_7960()) {
                signature.append('|').append(slot.field_7874).append(":empty");
            } else {
                signature.append('|').append(slot.field_7874).append(':')
                        .append(class_7923.field_41178.method_10221(item.method_7909())).append(':')
                        .append(item.method_7947()).append(':')
                        .append(OrderStackText.stableSignatureText(item));
            }
        }
        return signature.toString();
    }

    /**
     * The title plus the full content signature, so two pages differ whenever any visible slot
     * differs.
     */
    private static String pageKey(class_310 client, String title, class_1703 menu) {
        return title + "|" + menuContentSignature(client, menu);
    }

    /**
     * Page number, slot index, item id and normalized name. Example: slot 14 on page 2 gives
     * "2|14|<id>|<name>"; the same order moved to another slot or page counts as a new key.
     */
    private static String orderKey(class_1735 slot) {
        return currentPage + "|" + slot.field_7874 + "|"
                + class_7923.field_41178.method_10221(slot.method_7677().method_7909()) + "|"
                + OrderStackText.normalize(slot.method_7677().method_7964().getString());
    }

    /**
     * A new container id or title resets age and stability. Each call adds one to the age, and the
     * stable count rises only when the signature repeats. Example: first tick of a screen gives
     * age 1 and stable 0; an unchanged second tick gives age 2 and stable 1, which satisfies
     * screenReady(1, 1).
     */
    private static void updateScreenObservation(class_310 client, String title, class_1703 menu) {
        String identity = menu.field_7763 + "|" + title;
        String contentSignature = menuContentSignature(client, menu);
        if (!identity.equals(lastScreenIdentity)) {
            lastScreenIdentity = identity;
            lastContentSignature = "";
            lastDebugSlotSignature = "";
            screenAgeTicks = 0;
            contentStableTicks = 0;
            debug(client, "Screen: " + title + " (menu " + menu.field_7763 + ")");
        }
        screenAgeTicks++;
        if (contentSignature.equals(lastContentSignature)) {
            contentStableTicks++;
        } else {
            lastContentSignature = contentSignature;
            contentStableTicks = 0;
        }
    }

    /**
     * Both thresholds must be met; click() and transition() zero the counters, so every screen
     * change must settle again.
     */
    private static boolean screenReady(int minimumAgeTicks, int requiredStableTicks) {
        return screenAgeTicks >= minimumAgeTicks && contentStableTicks >= requiredStableTicks;
    }

    private static void resetScreenObservation() {
        lastScreenIdentity = "";
        lastContentSignature = "";
        lastDebugSlotSignature = "";
        screenAgeTicks = 0;
        contentStableTicks = 0;
    }

    private static void debugSlotsOnce(class_310 client, String title, class_1703 menu) {
    }

    /**
     * Keeps the highest increase seen, so items moved out of the inventory later never lower the
     * collected amount.
     */
    private static void updateCollectedAmount(class_310 client) {
        collectedAmount = Math.max(collectedAmount, inventoryItemCount(client) - inventoryCountAtStart);
    }

    /**
     * Sums the counts of every inventory stack whose item equals orderMatchItem; without a player
     * or target entry it returns 0.
     */
    private static int inventoryItemCount(class_310 client) {
        if (client.field_1724 == null || targetEntry == null) {
            return 0;
        }
        int total = 0;
        for (class_1799 stack : client.field_1724.method_31548().method_67533()) {
            if (stack.method_31574(targetEntry.orderMatchItem())) {
                total += stack.method_7947();
            }
        }
        return total;
    }

    /**
     * Free space is each matching stack's limit, the smaller of its own and the target's max,
     * minus its count, plus a full stack per empty slot; maxRequests is that total divided by the
     * max stack size, rounded up. Example: max 64, three empty slots and one stack of 40 give 24 +
     * 192 = 216 and (216 + 63) / 64 = 4.
     */
    private static InventoryCapacity inventoryCapacity(class_310 client, ShopEntry entry) {
        class_1799 target = capacityTargetStack(entry);
        int maxStackSize = Math.max(1, target.method_7914());
        if (client.field_1724 == null) {
            return new InventoryCapacity(0, maxStackSize, 0, 0, 0);
        }
        int emptySlots = 0;
        int partialFree = 0;
        for (class_1799 stack : client.field_1724.method_31548().method_67533()) {
            if (stack.method_7960()) {
                emptySlots++;
            } else if (stack.method_31574(entry.orderMatchItem()) && stack.method_7946()) {
                int ownLimit = Math.min(stack.method_7914(), maxStackSize);
                partialFree += Math.max(0, ownLimit - stack.method_7947());
            }
        }
        int total = partialFree + emptySlots * maxStackSize;
        int maxRequests = total == 0 ? 0 : (total + maxStackSize - 1) / maxStackSize;
        return new InventoryCapacity(total, maxStackSize, emptySlots, partialFree, maxRequests);
    }

    private static void debugTransferAttempt(
            class_310 client,
            String title,
            class_1703 menu,
            class_1735 source,
            InventoryCapacity capacity
    ) {
    }

    private static void debugTransferResult(class_310 client, int after, String result) {
    }

    private static long requestId() {
        return currentRequest == null ? -1L : currentRequest.id();
    }

    private static void debugTransfer(String message) {
    }

    /**
     * Cached per entry instance; this stack's max size drives capacity and slot choice, and
     * sameTarget compares these stacks.
     */
    private static class_1799 capacityTargetStack(ShopEntry entry) {
        return capacityTargetStackCache.computeIfAbsent(entry, ignored -> {
            class_1799 target = entry.stack().method_7972();
            target.method_57381(class_9334.field_49631);
            return target;
        });
    }

    /**
     * Registry id of orderMatchItem, cached per entry and used as one of the target aliases.
     */
    private static class_2960 targetItemId(ShopEntry entry) {
        return targetItemIdCache.computeIfAbsent(entry,
                ignored -> class_7923.field_41178.method_10221(entry.orderMatchItem()));
    }

    private static void debugCapacity(class_310 client, ShopEntry entry, InventoryCapacity capacity) {
        debug(client, "Capacity for " + entry.displayName()
                + ": total=" + capacity.totalCapacity()
                + ", maxStack=" + capacity.maxStackSize()
                + ", emptySlots=" + capacity.emptySlots()
                + ", partialFree=" + capacity.partialStackFreeSpace()
                + ", maxRequests=" + capacity.maxRequests());
    }

    /**
     * Counts the active request if it targets the same item, plus every queued one that does.
     */
    private static int reservedRequestsFor(ShopEntry entry) {
        int reserved = isActive() && sameTarget(targetEntry, entry) ? 1 : 0;
        for (OrderRequest queued : requestQueue) {
            if (sameTarget(queued.entry(), entry)) {
                reserved++;
            }
        }
        return reserved;
    }

    /**
     * Keeps the first maximumQueued requests for the item in queue order and removes the rest,
     * leaving other items alone. Example: queue A, B, A, A with a maximum of 2 keeps the first two
     * A requests and returns 1.
     */
    private static int trimQueuedRequestsFor(ShopEntry entry, int maximumQueued) {
        int kept = 0;
        int removed = 0;
        Iterator<OrderRequest> iterator = requestQueue.iterator();
        while (iterator.hasNext()) {
            OrderRequest request = iterator.next();
            if (!sameTarget(request.entry(), entry)) {
                continue;
            }
            if (kept < maximumQueued) {
                kept++;
            } else {
                iterator.remove();
                removed++;
            }
        }
        return removed;
    }

    /**
     * Removes every queued request for the item, including the head.
     */
    private static void removeQueuedRequestsFor(ShopEntry entry) {
        requestQueue.removeIf(request -> sameTarget(request.entry(), entry));
    }

    /**
     * Both the match item and the capacity target stacks must agree, so null on either side never
     * matches.
     */
    private static boolean sameTarget(ShopEntry first, ShopEntry second) {
        return first != null && second != null
                // Compares the items only, not the stacks' components.
                && first.orderMatchItem() == second.orderMatchItem()
                && class_1799.method_31577(capacityTargetStack(first), capacityTargetStack(second));
    }

    /**
     * Sends a click with button 0 for the slot and starts a one-tick cooldown; resetting the
     * observation makes the next screen prove itself stable before anything else is clicked.
     */
    private static boolean click(class_310 client, class_1703 menu, class_1735 slot,
                                 class_1713 clickType, String description) {
        if (client.field_1761 == null || client.field_1724 == null || clickCooldownTicks > 0) {
            return false;
        }
        debug(client, "Clicking slot " + slot.field_7874 + " (" + description + ", " + clickType + ")");
        client.field_1761.method_2906(menu.field_7763, slot.field_7874, 0, clickType, client.field_1724);
        clickCooldownTicks = CLICK_COOLDOWN_TICKS;
        resetScreenObservation();
        return true;
    }

    /**
     * Pending replies block a resend, and an early call only marks the command queued for tick to
     * retry. Example: sent at tick 100, the next send is allowed from tick 108.
     */
    private static void sendOrderCommand(class_310 client) {
        if (awaitingOrderCommandResponse) {
            debug(client, "Not sending duplicate /order while a command response is pending");
            return;
        }
        if (clientTickCounter < orderCommandNotBeforeTick) {
            orderCommandQueued = true;
            debug(client, "Delaying /order until command throttle expires");
            return;
        }
        orderCommandQueued = false;
        awaitingOrderCommandResponse = true;
        orderCommandNotBeforeTick = clientTickCounter + ORDER_COMMAND_MIN_INTERVAL_TICKS;
        debug(client, "Sending /" + ORDER_COMMAND + " for " + targetEntry.displayName());
        client.method_1562().method_45730(ORDER_COMMAND);
    }

    /**
     * Queued requests for the finished item are trimmed to the space left. If the next request is
     * for the same target and Collect Items is still open, the attempt continues on that screen
     * with a new baseline; otherwise the screen closes and the run ends.
     */
    private static void complete(class_310 client) {
        ShopEntry completedEntry = targetEntry;
        int completedAmount = collectedAmount;
        debugTransferResult(client, inventoryItemCount(client), "success");
        InventoryCapacity remaining = inventoryCapacity(client, completedEntry);
        debugCapacity(client, completedEntry, remaining);
        int removed = trimQueuedRequestsFor(completedEntry, remaining.maxRequests());

        // Reuse needs the next queued request to be the same target and the current screen to be a
        // container titled Collect Items.
        boolean canReuseCollectScreen = !requestQueue.isEmpty()
                && sameTarget(requestQueue.peekFirst().entry(), completedEntry)
                && client.field_1755 instanceof class_465<?>
                && isCollectItemsScreen(OrderStackText.normalize(client.field_1755.method_25440().getString()));
        String status = "Collected " + completedAmount + " " + completedEntry.displayName() + ".";
        OrderAutomationUi.showStatus(completedEntry, status);

        if (canReuseCollectScreen) {
            // The next request for the same product can reuse the currently open
            // Collect Items screen, avoiding close -> /order -> reopen chain.
            currentRequest = requestQueue.removeFirst();
            returnCategory = currentRequest.returnCategory();
            targetEntry = currentRequest.entry();
            inventoryCountAtStart = inventoryItemCount(client);
            collectedAmount = 0;
            inventoryCountBeforeQuickMove = 0;
            quickMoveSent = false;
            targetSourceFoundButTransferFailed = false;
            resetTransferState();
            serverReportedNoItems = false;
            totalTicks = 0;
            transition(Phase.WAIT_COLLECT_ITEMS_CONTENT,
                    "Collecting next queued " + completedEntry.displayName() + " stack...");
            return;
        }

        // Close the hidden screen and restore the local UI; no confirmation screen is reopened.
        armStaleResponse(StaleReturn.NONE);
        closeHandledScreen(client);
        reset();
        OrderAutomationUi.restoreAfterWorker(client);
        if (removed > 0) {
            display(client, "Queued " + completedEntry.displayName()
                    + " requests were reduced to match available inventory space.", class_124.field_1061);
        }
    }

    private static void stopForNoInventorySpace(class_310 client, ShopCategory category, ShopEntry entry) {
        armStaleResponse(StaleReturn.NONE);
        closeHandledScreen(client);
        removeQueuedRequestsFor(entry);
        reset();
        playVillagerNo(client);
        display(client, "No inventory space for " + entry.displayName() + ".", class_124.field_1061);
        OrderAutomationUi.restoreAfterWorker(client);
    }

    /**
     * Ignored when no run is active. A failed shift-click earlier in this attempt turns the
     * fallback into a failure; otherwise the screen is closed, queued requests for this product
     * are dropped, and the auction search is scheduled.
     */
    private static void fallbackToAh(class_310 client, FailureReason reason) {
        if (!isActive()) {
            return;
        }
        if (targetSourceFoundButTransferFailed && collectedAmount <= 0) {
            debugTransfer("Not using no-stock AH fallback because a real target source slot was found but QUICK_MOVE produced no inventory delta");
            failUncertain(client, "QUICK_MOVE found a delivered target stack but the server moved zero items.");
            return;
        }
        ShopCategory category = returnCategory;
        ShopEntry entry = targetEntry;
        debug(client, "Falling back to AH: " + reason);
        armStaleResponse(StaleReturn.NONE);
        closeHandledScreen(client);
        // Drop the remaining queued requests for this product; other products stay queued.
        removeQueuedRequestsFor(entry);
        pendingFallbackCategory = category;
        pendingFallbackEntry = entry;
        // The fallback command waits at least FALLBACK_QUIET_TICKS and never before the /order
        // throttle expires.
        fallbackCommandNotBeforeTick = Math.max(orderCommandNotBeforeTick,
                clientTickCounter + FALLBACK_QUIET_TICKS);
        fallbackQuietTicks = 0;
        playVillagerNo(client);
        display(client, "No delivered " + entry.displayName()
                + " found in your orders. Opening Auction House...", class_124.field_1061);
        transition(Phase.WAIT_AH_FALLBACK_COMMAND, "Opening Auction House...");
    }

    /**
     * While an Orders screen is still showing, it is claimed, closed unless already closed in the
     * stale window, and the quiet counter restarts; after 20 phase ticks that wait stops blocking.
     * Example: fallback at tick 1000 with the /order throttle ending at 1005 runs the search at
     * tick 1005 or later, once three quiet ticks have passed.
     */
    private static void tickAhFallbackCommand(class_310 client) {
        totalTicks++;
        phaseTicks++;

        if (client.field_1755 instanceof class_465<?> screen
                && isOrdersTitle(OrderStackText.normalize(screen.method_25440().getString()))) {
            ownedContainerSessions.putIfAbsent(screen.method_17577().field_7763, activeSessionId);
            if (!staleClosedContainerIds.contains(screen.method_17577().field_7763)) {
                closeHandledScreen(client);
            }
            fallbackQuietTicks = 0;
            if (phaseTicks < 20) {
                return;
            }
        }
        fallbackQuietTicks++;

        if (clientTickCounter >= fallbackCommandNotBeforeTick
                && (fallbackQuietTicks >= FALLBACK_QUIET_TICKS || phaseTicks >= 20)) {
            ShopCategory category = pendingFallbackCategory;
            ShopEntry entry = pendingFallbackEntry;
            if (entry == null) {
                failUncertain(client, "Missing AH fallback target");
                return;
            }
            // Arming and reset happen before the search, so the auction screen opens with no
            // active run and the local UI released.
            armStaleResponse(StaleReturn.NONE);
            reset();
            OrderAutomationUi.releaseForExternalScreen();
            ShopReturnState.runAuctionSearch(category, entry.command());
        }
    }

    /**
     * Unlike user cancel or a held cursor, the queue is kept, so the next request starts on the
     * next idle tick.
     */
    private static void failUncertain(class_310 client, String reason) {
        debug(client, reason);
        armStaleResponse(StaleReturn.NONE);
        closeHandledScreen(client);
        reset();
        display(client, "Something went wrong, try again.", class_124.field_1061);
        OrderAutomationUi.restoreAfterWorker(client);
    }
    /**
     * Clears the whole queue, since every later request would run into the same held stack.
     */
    private static void cancelForCursorStack(class_310 client) {
        armStaleResponse(StaleReturn.NONE);
        closeHandledScreen(client);
        clearQueue();
        reset();
        display(client, "Order collection stopped because an item was held by the cursor.");
        OrderAutomationUi.restoreAfterWorker(client);
    }

    /**
     * Sets the sound cleanup window before closing so the close sounds are covered, and records
     * the container as closed when a stale window is open.
     */
    private static void closeHandledScreen(class_310 client) {
        if (client.field_1724 != null && client.field_1755 instanceof class_465<?> screen) {
            // Keep suppressing the close sounds for a few ticks after closing.
            hiddenSoundCleanupTicks = HIDDEN_SOUND_CLEANUP_TICKS;
            if (staleResponseTicks > 0) {
                staleClosedContainerIds.add(screen.method_17577().field_7763);
            }
            client.field_1724.method_7346();
        }
    }

    /**
     * Requires a target entry and either a pending /order reply or an open Orders screen; the
     * window then lasts 160 idle ticks.
     */
    private static void armStaleResponse(StaleReturn returnBehavior) {
        if (targetEntry == null) {
            return;
        }
        boolean ordersOpen = class_310.method_1551().field_1755 instanceof class_465<?>
                && isOrdersTitle(OrderStackText.normalize(class_310.method_1551().field_1755.method_25440().getString()));
        // Only arm when a server response may still arrive or an Orders screen is open.
        if (!awaitingOrderCommandResponse && !ordersOpen) {
            return;
        }
        staleResponseTicks = STALE_RESPONSE_TIMEOUT_TICKS;
        staleReturnCategory = returnCategory;
        staleTargetEntry = targetEntry;
        staleReturn = returnBehavior;
    }

    /**
     * Runs only while idle. When the window reaches 0 it clears all stale fields and, with no run
     * active, every container claim; otherwise it counts down and closes any Orders-titled screen.
     */
    private static void tickStaleResponse(class_310 client) {
        if (staleResponseTicks <= 0) {
            clearStaleResponse();
            if (!isActive()) {
                ownedContainerSessions.clear();
            }
            return;
        }
        staleResponseTicks--;
        if (client.field_1755 instanceof class_465<?> screen
                && isOrdersTitle(OrderStackText.normalize(screen.method_25440().getString()))) {
            closeStaleResponseScreen(client);
        }
    }

    /**
     * Closes the current container once per id. With NONE the window stays armed and keeps
     * catching later screens; CONFIRM or CATEGORY clear it and reopen that local screen.
     */
    private static void closeStaleResponseScreen(class_310 client) {
        if (staleResponseTicks <= 0) {
            return;
        }
        ShopCategory category = staleReturnCategory;
        ShopEntry entry = staleTargetEntry;
        StaleReturn action = staleReturn;
        if (client.field_1724 != null && client.field_1755 instanceof class_465<?> screen) {
            int containerId = screen.method_17577().field_7763;
            // Close each late container only once.
            if (staleClosedContainerIds.add(containerId)) {
                hiddenSoundCleanupTicks = HIDDEN_SOUND_CLEANUP_TICKS;
                client.field_1724.method_7346();
            }
        }
        if (action == StaleReturn.NONE) {
            return;
        }
        clearStaleResponse();
        if (client.field_1724 == null) {
            return;
        }
        if (action == StaleReturn.CONFIRM && entry != null) {
            OrderConfirmScreen.open(category, entry, "Something went wrong, try again.");
        } else if (action == StaleReturn.CATEGORY) {
            ShopReturnState.openCategory(category);
        }
    }

    /**
     * Also forgets which containers were closed, so a later window can close the same ids again.
     */
    private static void clearStaleResponse() {
        staleResponseTicks = 0;
        staleReturnCategory = null;
        staleTargetEntry = null;
        staleReturn = StaleReturn.NONE;
        staleClosedContainerIds.clear();
    }

    private static void clearQueue() {
        requestQueue.clear();
        currentRequest = null;
    }

    /**
     * Returns early when nothing is pending, so each tick off the server costs one check.
     */
    private static void deactivateOutsideDonutSmp() {
        if (!isActive() && requestQueue.isEmpty() && staleResponseTicks <= 0
                && ownedContainerSessions.isEmpty()) {
            return;
        }
        clearQueue();
        reset();
        clearStaleResponse();
        ownedContainerSessions.clear();
        OrderAutomationUi.clear();
        // Never carry a local category/cursor custody session into another server.
        OrderCursorState.clear();
    }

    /**
     * Zeroes phaseTicks and the screen observation, so each phase's timeouts and stability checks
     * start fresh.
     */
    private static void transition(Phase newPhase, String newStatus) {
        phase = newPhase;
        statusText = newStatus;
        phaseTicks = 0;
        resetScreenObservation();
        debug(class_310.method_1551(), "Phase: " + newPhase);
    }

    private static String findingStatus() {
        return "Checking your " + targetEntry.displayName() + " orders...";
    }

    private static String collectingStatus() {
        return "Collecting " + targetEntry.displayName() + "...";
    }

    private static void display(class_310 client, String message) {
        display(client, message, null);
    }

    /**
     * Shows the message in the player's own chat, not sent to the server; without a player it is
     * dropped.
     */
    private static void display(class_310 client, String message, class_124 formatting) {
        if (client.field_1724 != null) {
            class_2561 component = formatting == null
                    ? class_2561.method_43470(message)
                    : class_2561.method_43470(message).method_27692(formatting);
            client.field_1724.method_7353(component, false);
        }
    }

    /**
     * Played locally on the player; without a player nothing plays.
     */
    private static void playVillagerNo(class_310 client) {
        if (client.field_1724 != null) {
            client.field_1724.method_5783(DonutSMPShop.VILLAGER_NO_SOUND, 0.8f, 1.0f);
        }
    }

    private static void debug(class_310 client, String message) {
    }

    /**
     * Returns every per-attempt field to its idle value. The queue, stale window, claims, sound
     * cleanup, tick clock, /order throttle and id counters survive, so callers clear those
     * separately when needed.
     */
    private static void reset() {
        long endingSessionId = activeSessionId;
        phase = Phase.IDLE;
        currentRequest = null;
        returnCategory = null;
        targetEntry = null;
        activeSessionId = 0L;
        startingConnection = null;
        startingLevel = null;
        phaseTicks = 0;
        totalTicks = 0;
        clickCooldownTicks = 0;
        screenAgeTicks = 0;
        contentStableTicks = 0;
        currentPage = 0;
        inventoryCountAtStart = 0;
        collectedAmount = 0;
        inventoryCountBeforeQuickMove = 0;
        lastScreenIdentity = "";
        lastContentSignature = "";
        lastDebugSlotSignature = "";
        lastContainerDebugIdentity = "";
        pendingPageKey = null;
        currentOrderKey = null;
        statusText = "";
        awaitingOrderCommandResponse = false;
        orderCommandQueued = false;
        serverReportedNoItems = false;
        quickMoveSent = false;
        targetSourceFoundButTransferFailed = false;
        pendingFallbackCategory = null;
        pendingFallbackEntry = null;
        fallbackCommandNotBeforeTick = 0L;
        fallbackQuietTicks = 0;
        resetTransferState();
        visitedOrderKeys.clear();
        visitedPageKeys.clear();
        if (endingSessionId != 0L) {
            debugSoundLifecycle("ended", endingSessionId);
        }
    }

    /**
     * -1 marks that no transfer source or container is recorded.
     */
    private static void resetTransferState() {
        collectSourceSlotIndex = -1;
        transferContainerId = -1;
    }

    private static void debugSoundLifecycle(String event, long sessionId) {
    }

    /**
     * Usual path: WAIT_ORDER_MENU, WAIT_YOUR_ORDERS, WAIT_EDIT_ORDER_CONTENT,
     * WAIT_COLLECT_RESPONSE or WAIT_COLLECT_ITEMS_CONTENT, then VERIFY_QUICK_MOVE;
     * WAIT_RETURN_TO_YOUR_ORDERS loops back after an empty order.
     */
    @Environment(EnvType.CLIENT)
    private enum Phase {
        IDLE,
        WAIT_ORDER_MENU,
        WAIT_YOUR_ORDERS,
        WAIT_RETURN_TO_YOUR_ORDERS,
        WAIT_EDIT_ORDER_CONTENT,
        WAIT_COLLECT_RESPONSE,
        WAIT_COLLECT_ITEMS_CONTENT,
        VERIFY_QUICK_MOVE,
        WAIT_AH_FALLBACK_COMMAND
    }

    /**
     * Chosen by whether any matching order was opened during the attempt; both values lead to the
     * same fallback and appear only in its debug message.
     */
    @Environment(EnvType.CLIENT)
    private enum FailureReason {
        NO_ORDER_FOUND,
        NO_ITEMS_LEFT
    }

    /**
     * What closeStaleResponseScreen does after closing a late screen: nothing more, reopen the
     * confirm screen, or reopen the category.
     */
    @Environment(EnvType.CLIENT)
    private enum StaleReturn {
        NONE,
        CONFIRM,
        CATEGORY
    }

    /**
     * Result of inventoryCapacity; maxRequests is totalCapacity divided by maxStackSize rounded
     * up, and 0 when there is no space.
     */
    @Environment(EnvType.CLIENT)
    private record InventoryCapacity(
            int totalCapacity,
            int maxStackSize,
            int emptySlots,
            int partialStackFreeSpace,
            int maxRequests
    ) { }

    /**
     * Record equality on both forms lets distinct() drop aliases that normalize the same way.
     */
    @Environment(EnvType.CLIENT)
    private record TargetAlias(String normalized, String loose) { }
}
