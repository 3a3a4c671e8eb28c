/*
 * Fills a lazy column with the loaded history. Each entry in state.historyList gets a subtitle
 * from its title, then one row per six-byte record in its list, drawn with the HistoryInquiry
 * helpers. Each row shows the start time, the end time and the elapsed time. When state.isLog is
 * false, the number of records read comes from a count parsed out of the title instead of the list
 * size.
 */
package com.dalbetia.smart_healthcare.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dalbetia.smart_healthcare.model.AppState

internal class HistoryInquiryListContent(
    private val state: AppState,
    private val inquiry: HistoryInquiry
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.items(state.historyList.size) {
            val history = state.historyList[it]
            inquiry.SubTitle(s = history.title)
            val list = history.list
            // The length is in bytes, not records. It stays at the full list size when isLog is
            // true.
            var length = history.list.size
            if (!state.isLog.value) {
                // the record count follows the last ':' in the title
                val separator = history.title.lastIndexOf(":")
                // The substring starts at the ':' itself, which the replace below strips along
                // with "회" and spaces.
                val subTitle = history.title.substring(separator, history.title.length)
                val number = subTitle
                    .replace(":", "")
                    .replace("회", "")
                    .replace(" ", "")

                // A title ending in ": 3회" leaves "3", so the length is 18 bytes, or three
                // records. If nothing is left after stripping, no records are drawn.
                length = if (number.isNotEmpty()) {
                    number.toInt() * 6
                } else {
                    0
                }
            }
            // each record is 6 bytes: start time (3 bytes) and end time (3 bytes)
            for (i in 0 until length step 6) {
                // An incomplete trailing record, or a count above the records sent (at most 30),
                // ends this whole entry, not just the loop step.
                if (i + 5 >= list.size) return@items
                val startHour = list[i].toInt()
                val startMinute = list[i + 1].toInt()
                val startSecond = list[i + 2].toInt()
                val endHour = list[i + 3].toInt()
                val endMinute = list[i + 4].toInt()
                val endSecond = list[i + 5].toInt()

                // records filled with 1 are empty entries
                if (startHour == 1 && startMinute == 1 && startSecond == 1 && endHour == 1 && endMinute == 1 && endSecond == 1) continue

                // Each record gets one 30dp row with three columns of equal weight.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(30.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    inquiry.Contents(
                        s = inquiry.getTimeString(startHour, startMinute, startSecond),
                        modifier = Modifier.weight(1F)
                    )

                    inquiry.Contents(
                        s = inquiry.getTimeString(endHour, endMinute, endSecond),
                        modifier = Modifier.weight(1F)
                    )

                    // The third column comes from getElapsedTime, which gets both raw times rather
                    // than the formatted strings.
                    inquiry.Contents(
                        s = inquiry.getElapsedTime(
                            startHour,
                            startMinute,
                            startSecond,
                            endHour,
                            endMinute,
                            endSecond
                        ), modifier = Modifier.weight(1F)
                    )
                }
            }
        }
    }
}
