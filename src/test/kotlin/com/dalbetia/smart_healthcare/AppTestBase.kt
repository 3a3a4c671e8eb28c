package com.dalbetia.smart_healthcare

import android.media.MediaPlayer
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dalbetia.smart_healthcare.database.AppDatabase
import com.dalbetia.smart_healthcare.model.AppState
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.Host
import stubs.LtlfSensor

/** Starts the real app on the host with the sensor stand-in in range. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    protected open val bluetoothOn = true
    protected open val permissionsGranted = true
    protected val app: App get() = ApplicationProvider.getApplicationContext()
    protected lateinit var sensor: LtlfSensor
    protected val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(TestRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                // Process-wide handles outlive a test's application; each test starts clean.
                for ((owner, field) in listOf(BluetoothLeService::class.java to "bluetoothGatt", AppDatabase::class.java to "instance")) {
                    owner.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
                }
                sensor = Host.prepare(app, bluetoothOn, permissionsGranted)
                beforeStart()
                base.evaluate()
            }
        }
    }).around(compose)

    protected val state: AppState get() = Host.service.state!!

    /** Runs before MainActivity starts. */
    protected open fun beforeStart() {}

    /** A sensor registered earlier: the app finds and connects it on start. */
    protected fun register() {
        App.instance.prefs.name = "홍길동"
        App.instance.prefs.deviceName = sensor.name
        App.instance.prefs.deviceAddress = sensor.address
    }

    /** Starts with the registered sensor and waits until its first status and history are in. */
    protected fun startConnected() {
        passSplash()
        waitFor { sensor.isConnected && state.isConnected.value && state.historyQueryList.isEmpty() && !state.isProgress.value }
    }

    /** Runs the main looper for ms of its clock, then lets Compose settle. */
    protected fun idle(ms: Long = 0) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)
        compose.waitForIdle()
    }

    /** Waits out the splash (a 2 s timer of its own). */
    protected fun passSplash() {
        compose.waitUntil(10_000) { Host.service.state?.isSplash?.value == false }
        idle()
    }

    /** The alert the app asked the system to show, as the system shows it. */
    protected fun alert(type: Int): ActivityScenario<AlertDialogActivity> {
        val intents = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        val intent = intents.last { it.component?.className == AlertDialogActivity::class.java.name }
        assertEquals(type, intent.getIntExtra("type", 0))
        return ActivityScenario.launch<AlertDialogActivity>(intent).also { idle() }
    }

    protected val player: MediaPlayer
        get() = App::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(app) as MediaPlayer

    /** The notice dialog's button; its title may carry the same word. */
    protected fun press(button: String) {
        compose.onAllNodesWithText(button).onLast().performClick()
        idle()
    }

    /** Opens History, picks the start (0) or end (1) date and searches; received starts empty. */
    protected fun searchHistory(icon: Int, day: Calendar) {
        compose.onNodeWithText("이력\n조회").performClick()
        idle()
        pick(icon, day)
        sensor.received.clear()
        compose.onNodeWithText("조회").performClick()
        idle(500)
    }

    /** Picks the day in the date picker of the start (0) or end (1) date. */
    protected fun pick(icon: Int, day: Calendar) {
        calendarIcon(icon)
        if (day[Calendar.MONTH] != Calendar.getInstance()[Calendar.MONTH]) {
            compose.onNodeWithContentDescription("Change to previous month").performClick()
            idle()
        }
        compose.onNodeWithText(SimpleDateFormat("MMMM d, yyyy", Locale.US).format(day.time), substring = true).performClick()
        press("확인")
    }

    /** Taps the start (0) or end (1) calendar icon of the History screen. */
    protected fun calendarIcon(icon: Int) {
        val row = compose.onNodeWithText("~", useUnmergedTree = true).fetchSemanticsNode().boundsInRoot
        val icons = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .filter { it.config.getOrElseNullable(SemanticsProperties.Text) { null } == null }
            .filter { it.boundsInRoot.center.y in row.top..row.bottom }
            .sortedBy { it.boundsInRoot.left }
        compose.onNode(SemanticsMatcher("calendar icon") { it.id == icons[icon].id }).performClick()
        idle()
    }

    /** A node whose text is wholly matched by pattern, such as an elapsed time that keeps running. */
    protected fun textMatching(pattern: String) = SemanticsMatcher("text matching $pattern") { node ->
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { Regex(pattern).matches(it.text) }
    }

    /** tbl_sensor is keyed by the second: a changed reading waits for the next one. */
    protected fun nextSecond() = Thread.sleep(1100)

    protected fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
            idle(100)
            Thread.sleep(20)
        }
    }
}
