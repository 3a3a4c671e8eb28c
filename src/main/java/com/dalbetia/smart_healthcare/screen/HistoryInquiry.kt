/*
 * Draws a full-screen history lookup overlay that shows while the app state's isHistoryInquiry
 * flag is true. It stacks a logo bar, a title row with trend and back buttons, a start and end
 * date row with a search button, a three-column header and a lazily built list. The chosen date
 * range lives in an InquiryState that is remembered only while the overlay is in composition.
 * Clicks pass the AppState and that InquiryState to separate action classes. The list is built by
 * a content class, and only after the state's historyUpdated counter rises above zero; private
 * helpers turn compact timestamp strings into hour, minute and second text and into elapsed times.
 */
package com.dalbetia.smart_healthcare.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbetia.smart_healthcare.R
import com.dalbetia.smart_healthcare.model.AppState
import com.dalbetia.smart_healthcare.noRippleClickable
import com.dalbetia.smart_healthcare.ui.theme.baseColor
import com.dalbetia.smart_healthcare.ui.theme.bgColor
import com.dalbetia.smart_healthcare.ui.theme.lineColor
import com.dalbetia.smart_healthcare.ui.theme.logoBgColor
import com.dalbetia.smart_healthcare.ui.theme.textColor
import com.dalbetia.smart_healthcare.ui.theme.typography
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Holds no fields of its own, only composables and string helpers; the list passes this instance
 * on to the content class that fills the lazy column.
 */
class HistoryInquiry {
    /**
     * Keeps the two selected bounds as epoch milliseconds in observable long states. The getters
     * hand out the live state objects rather than their values, so a composable that reads them
     * recomposes whenever a setter changes longValue.
     */
    class InquiryState(private val startDate: MutableLongState, private val endDate: MutableLongState) {
        /**
         * Formats bounds as year-month-day with the default locale and time zone, so no time of
         * day is shown and two bounds on the same day print alike even when their milliseconds
         * differ.
         */
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        fun getStartDate(): MutableLongState {
            return startDate
        }

        fun getEndDate(): MutableLongState {
            return endDate
        }

        fun getDateFormat(): SimpleDateFormat {
            return dateFormat
        }

        /**
         * Writes through to the shared state object, so the start Date text bound to it updates on
         * the next recomposition.
         */
        fun setStartDate(value: Long) {
            startDate.longValue = value
        }

        fun setEndDate(value: Long) {
            endDate.longValue = value
        }
    }

    /**
     * Both defaults are remembered at the call site and start at the current time, so a fresh
     * overlay shows today to today. The InquiryState is remembered without keys, so it keeps the
     * first pair of states even if other ones are passed on a later recomposition.
     */
    @Composable
    private fun rememberState(
        startDate: MutableLongState = remember { mutableLongStateOf(Calendar.getInstance().timeInMillis) },
        endDate: MutableLongState = remember { mutableLongStateOf(Calendar.getInstance().timeInMillis) }
    ): InquiryState {
        return remember { InquiryState(startDate, endDate) }
    }

    @Composable
    fun Screen(state: AppState?) {
        // Returning here, before rememberState runs, means that when the flag turns false the
        // remembered dates leave composition, and the next opening rebuilds them from the current
        // time.
        if(state == null) return
        if(!state.isHistoryInquiry.value) return

        val inquiryState = rememberState()

        // Keyed on Unit, the effect runs once each time the overlay enters composition rather than
        // on every recomposition, and it is cancelled when the overlay leaves composition.
        LaunchedEffect(Unit) {
            historyInquiryScreenEffect(state)
        }

        // The empty click handler on the full-screen white backdrop makes taps on blank areas of
        // this overlay do nothing.
        Box(modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .noRippleClickable { }
        )
        {
            // The row weights 0.06, 0.08, 0.07, 0.07 and 0.72 add up to 1.0, so they split the
            // height left over after the two fixed 1 dp dividers.
            Column(modifier = Modifier.fillMaxSize()) {
                Box(modifier = Modifier
                    .fillMaxWidth()
                    .background(logoBgColor)
                    .weight(0.06f))
                {
                    Box(modifier = Modifier
                        .height(14.33.dp)
                        .align(Alignment.Center))
                    {
                        Image(
                            painterResource(id = R.drawable.logo),
                            contentDescription = null,
                            contentScale = ContentScale.Fit
                        )
                    }
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(bgColor)
                        .weight(0.08f)
                        .padding(start = 25.dp, top = 0.dp, end = 12.dp, bottom = 0.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                )
                {
                    Text(
                        text = "이력 조회",
                        color = Color(0xFF8C8C8C),
                        fontSize = 17.33.sp,
                        style = typography.titleMedium
                    )
                    // A weighted empty box takes up all free width, which pushes the trend and
                    // back buttons to the right end of the title row.
                    Box(modifier = Modifier.weight(1.0f))
                    // Opens the trend chart, which TrendInquiry draws above this screen.
                    Box(modifier = Modifier
                        .padding(end = 8.dp)
                        .size(42.dp)
                        .clip(RoundedCornerShape(5.33.dp))
                        .background(
                            Brush.horizontalGradient(
                                colors = listOf(
                                    Color(0xFF5DA8C6),
                                    Color(0xFF519AC6)
                                )
                            ),
                            shape = RoundedCornerShape(5.33.dp)
                        )
                        .clickable { state.isTrendInquiry.value = true })
                    {
                        Image(
                            painterResource(id = R.drawable.icon_trend),
                            contentDescription = "트랜드 조회",
                            modifier = Modifier
                                .align(Alignment.Center)
                                .height(18.33.dp),
                            contentScale = ContentScale.Fit
                        )
                    }
                    // The back button builds a new clear action on each tap and runs it at once
                    // with the shared AppState.
                    Box(modifier = Modifier
                        .size(42.dp)
                        .clip(RoundedCornerShape(5.33.dp))
                        .background(
                            Brush.horizontalGradient(
                                colors = listOf(
                                    Color(0xFF5DA8C6),
                                    Color(0xFF519AC6)
                                )
                            ),
                            shape = RoundedCornerShape(5.33.dp)
                        )
                        .clickable { HistoryInquiryClearInquiryAction(state).invoke() })
                    {
                        Image(
                            painterResource(id = R.drawable.icon_left_arrow),
                            contentDescription = null,
                            modifier = Modifier
                                .align(
                                    Alignment.Center
                                )
                                .height(18.33.dp),
                            contentScale = ContentScale.Fit
                        )
                    }
                }
                Divider(color = lineColor, thickness = 1.dp)
                // The date row shows the start date, its picker icon, a tilde, the end date, its
                // picker icon and the search button, in that order.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.07f)
                        .padding(start = 24.dp, top = 0.dp, end = 12.dp, bottom = 0.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                )
                {
                    // MutableLongState is also a MutableState<Long>, so the live start state can
                    // be passed straight into Date.
                    Date(inquiryState, inquiryState.getStartDate())
                    Image(
                        painterResource(id = R.drawable.icon_calendar),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(start = 6.dp)
                            .size(20.dp)
                            .clickable { HistoryInquiryShowStartDatePicker(state, inquiryState).invoke() },
                        contentScale = ContentScale.Fit
                    )
                    // The tilde sits in a weighted box that fills the gap between the two dates
                    // and centres the tilde within it.
                    Box(modifier = Modifier.weight(1.0f))
                    {
                        Text(
                            text = "~",
                            modifier = Modifier.align(Alignment.Center),
                            color = textColor,
                            fontSize = 13.33.sp,
                            textAlign = TextAlign.Center,
                            style = typography.titleMedium
                        )
                    }
                    Date(inquiryState, inquiryState.getEndDate())
                    Image(
                        painterResource(id = R.drawable.icon_calendar),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(start = 5.dp, top = 0.dp, end = 16.67.dp, bottom = 0.dp)
                            .size(20.dp)
                            .clickable { HistoryInquiryShowEndDatePicker(state, inquiryState).invoke() },
                        contentScale = ContentScale.Fit
                    )
                    // The search action gets both the AppState and the InquiryState, so it reads
                    // whatever range the two pickers last set.
                    Box(modifier = Modifier
                        .size(width = 54.67.dp, height = 41.33.dp)
                        .clip(RoundedCornerShape(5.dp))
                        .background(
                            baseColor,
                            shape = RoundedCornerShape(5.dp)
                        )
                        .clickable { HistoryInquirySearchAction(state, inquiryState).invoke() })
                    {
                        Text(
                            text = "조회",
                            modifier = Modifier.align(Alignment.Center),
                            color = Color.White,
                            fontSize = 16.sp,
                            style = typography.titleLarge
                        )
                    }
                }
                Divider(color = lineColor, thickness = 1.dp)
                Row(modifier = Modifier
                    .fillMaxWidth()
                    .background(bgColor)
                    .weight(0.07f),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start)
                {
                    // Each header cell has weight 1.0, which gives three equal columns.
                    Title("발생 시간", modifier = Modifier.weight(1.0f))
                    Title("해제 시간", modifier = Modifier.weight(1.0f))
                    Title("경과 시간", modifier = Modifier.weight(1.0f))
                }
                List(state, modifier = Modifier.weight(0.72f))
            }
        }
    }

    /**
     * Draws one centred text cell at 14 sp; the caller's modifier decides its width.
     */
    @Composable
    internal fun Contents(s: String, modifier: Modifier) {
        Text(
            text = s,
            modifier = modifier,
            color = textColor,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            style = typography.titleMedium
        )
    }

    /**
     * Reads a count from the last space-separated word of s after removing the "회" suffix. For
     * example, a final word of "35회" gives 35, which is over 30, so the notice line is shown under
     * the subtitle.
     */
    @Composable
    internal fun SubTitle(s: String) {
        val splitString = s.split(" ")
        // If that last word still holds anything but digits after the suffix is removed, parseInt
        // throws NumberFormatException.
        val count = Integer.parseInt(splitString.get(splitString.size - 1).replace("회", ""))
        val show30RecordMessage = count > 30

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(30.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            Text(
                text = s,
                color = textColor,
                fontSize = 14.sp,
                style = typography.titleMedium
            )
        }
        if(show30RecordMessage){
            Text(text = "일일 조회 가능한 이력은 최대 30회 입니다.",
                    modifier = Modifier.fillMaxWidth(),
                    color = lineColor,
                    fontSize = 10.sp,
                    textAlign = TextAlign.Center,
                    style = typography.labelLarge
            )
        }
    }

    /**
     * Reading date.value during composition subscribes this text to the state, so it redraws when
     * a picker changes the bound.
     */
    @Composable
    private fun Date(
        inquiryState: InquiryState,
        date: MutableState<Long>
    ) {
        // The Long is boxed and handed to SimpleDateFormat.format, which reads a Number as epoch
        // milliseconds.
        val s = inquiryState.getDateFormat().format(date.value)
        Text(
            text = s,
            color = textColor,
            fontSize = 13.33.sp,
            style = typography.titleMedium
        )
    }

    /**
     * Reading historyUpdated through the delegate makes this composable recompose whenever the
     * counter changes.
     */
    @Composable
    private fun List(state: AppState, modifier: Modifier) {
        val historyUpdated by state.historyUpdated
        // While the counter is zero or below, nothing is drawn, and the 0.72 weighted space stays
        // empty.
        if (historyUpdated > 0)
        {
            LazyColumn(modifier = modifier
                .fillMaxWidth()
                .padding(start = 0.dp, top = 12.dp, end = 0.dp, bottom = 12.dp)
            ) {
                // The content class receives this lazy list scope as the invoke argument, together
                // with this HistoryInquiry instance.
                HistoryInquiryListContent(state, this@HistoryInquiry).invoke(this)
            }
        }
    }

    /**
     * Expects at least 15 characters, with the hour at indices 9–10, the minute at 11–12 and the
     * second at 13–14. For example, if "103015" starts at index 9, the result is "10시 30분 15초". A
     * shorter non-empty string throws StringIndexOutOfBoundsException.
     */
    private fun getTimeString(date: String): String {
        if (date.isEmpty()) return ""

        val hour = Integer.parseInt(date.substring(9, 11))
        val min = Integer.parseInt(date.substring(11, 13))
        val sec = Integer.parseInt(date.substring(13, 15))

        return getTimeString(hour, min, sec)
    }

    /**
     * Pads each part to two digits and adds a unit, so 7, 5 and 3 become "07시 05분 03초". The
     * sentinel 24, 60, 60 turns into "-" instead.
     */
    internal fun getTimeString(hour: Int, min: Int, sec: Int): String {
        if (hour == 24 && min == 60 && sec == 60) //해제되지 않음
        {
            return "-"
        } else {
            return String.format("%02d", hour) + "시 " +
                    String.format("%02d", min) + "분 " +
                    String.format("%02d", sec) + "초"
        }
    }

    /**
     * Reads both strings with the same 9–15 index layout as getTimeString, and returns empty if
     * either string is empty.
     */
    private fun getElapsedTime(startDate: String, endDate: String): String {
        if (startDate.isEmpty() || endDate.isEmpty()) return ""

        val sHour = Integer.parseInt(startDate.substring(9, 11))
        val sMin = Integer.parseInt(startDate.substring(11, 13))
        val sSec = Integer.parseInt(startDate.substring(13, 15))

        val eHour = Integer.parseInt(endDate.substring(9, 11))
        val eMin = Integer.parseInt(endDate.substring(11, 13))
        val eSec = Integer.parseInt(endDate.substring(13, 15))

        return getElapsedTime(sHour, sMin, sSec, eHour, eMin, eSec)
    }

    internal fun getElapsedTime(
        sHour: Int,
        sMin: Int,
        sSec: Int,
        eHour: Int,
        eMin: Int,
        eSec: Int
    ): String {
        if (eHour == 24 && eMin == 60 && eSec == 60) //해제되지 않음
        {
            return "-"
        } else {
            // Only the time of day is compared; the date part of either string is never used. For
            // example, 10:59:50 to 11:00:10 gives 39590 and 39610 seconds, a 20 second difference,
            // shown as "00시 00분 20초". An end before the start was released on the next day.
            val sTime = sHour * 3600 + sMin * 60 + sSec
            val eTime = eHour * 3600 + eMin * 60 + eSec

            // Adding a full day before the modulo keeps the result between 0 and 86399. For
            // example, an end of 10 seconds and a start of 86390 give (10 − 86390 + 86400) % 86400
            // = 20. Equal times give 0, not 24 hours.
            val elapsedTime = (eTime - sTime + 24 * 3600) % (24 * 3600)

            // The result is under a day, so the hour stays between 0 and 23. For example, 3725
            // splits into 1 hour, 2 minutes and 5 seconds.
            val hour = elapsedTime / 3600
            val min = (elapsedTime - hour * 3600) / 60
            val sec = elapsedTime % 60

            return getTimeString(hour, min, sec)
        }
    }

    /**
     * Takes the year, month and day from the first eight characters. toInt followed by %02d gives
     * back the same two digits for valid input, and throws NumberFormatException if they are not
     * digits.
     */
    private fun getDate(date: String): String {
        val year = date.substring(0, 4)
        val month = date.substring(4, 6)
        val day = date.substring(6, 8)

        return year + "년 " + String.format("%02d", month.toInt()) + "월 " + String.format(
            "%02d",
            day.toInt()
        ) + "일"
    }

    /**
     * Header cell text at 16 sp, centred within the width that the caller's modifier gives it.
     */
    @Composable
    private fun Title(s: String, modifier: Modifier) {
        Text(
            text = s,
            modifier = modifier,
            fontSize = 16.sp,
            textAlign = TextAlign.Center,
            style = typography.titleMedium
        )
    }

    /**
     * Returns empty for null, empty or any input under 8 characters. Otherwise it copies the year,
     * month and day substrings as written, without checking that they are numbers.
     */
    private fun dateToDisplay(startDate: String?): String {
        if(startDate == null) return ""
        if(startDate.isEmpty()) return ""
        if(startDate.length < 8) return ""

        val startYear = startDate.substring(0, 4)
        val startMonth = startDate.substring(4, 6)
        val startDay = startDate.substring(6, 8)

        return "$startYear" + "년 $startMonth" + "월 $startDay" + "일"
    }

    /**
     * Unlike getTimeString, this reads the time with no separator, at indices 8–13, so it needs at
     * least 14 characters and returns empty for anything shorter or null.
     */
    private fun timeToDisplay(startDate: String?): String {
        if(startDate == null) return ""
        if(startDate.isEmpty()) return ""
        if(startDate.length < 14) return ""

        val startHour = startDate.substring(8, 10)
        val startMin = startDate.substring(10, 12)
        val startSec = startDate.substring(12, 14)

        return "$startHour" + "시 $startMin" + "분 $startSec" + "초"
    }
}
