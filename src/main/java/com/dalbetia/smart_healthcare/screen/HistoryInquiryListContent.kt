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

/**
 * Renders each history entry as a subtitle followed by one row per six-value record.
 */
internal class HistoryInquiryListContent(
    private val state: AppState,
    private val inquiry: HistoryInquiry
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.items(state.historyList.size) {
            val history = state.historyList[it]
            inquiry.SubTitle(s = history.title)
            val list = history.list
            // In log mode every value in the list is read; otherwise the count is taken from the
            // title.
            var length = history.list.size
            if (!state.isLog.value) {
                // the record count follows the last ':' in the title
                val separator = history.title.lastIndexOf(":")
                // The substring keeps the ':' itself, so it is stripped together with "회" and
                // spaces.
                val subTitle = history.title.substring(separator, history.title.length)
                val number = subTitle
                    .replace(":", "")
                    .replace("회", "")
                    .replace(" ", "")

                // For example, a title ending ": 3회" yields "3", so 18 values are read.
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
                val header00 = list[i].toInt()
                val header04 = list[i + 1].toInt()
                val header08 = list[i + 2].toInt()
                val header12 = list[i + 3].toInt()
                val header16 = list[i + 4].toInt()
                val header20 = list[i + 5].toInt()

                // records filled with 1 are empty entries
                if (header00 == 1 && header04 == 1 && header08 == 1 && header12 == 1 && header16 == 1 && header20 == 1) continue

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(30.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The three columns share the width equally: start time, end time, elapsed
                    // time.
                    inquiry.Contents(
                        s = inquiry.getTimeString(header00, header04, header08),
                        modifier = Modifier.weight(1F)
                    )

                    inquiry.Contents(
                        s = inquiry.getTimeString(header12, header16, header20),
                        modifier = Modifier.weight(1F)
                    )

                    inquiry.Contents(
                        s = inquiry.getElapsedTime(
                            header00,
                            header04,
                            header08,
                            header12,
                            header16,
                            header20
                        ), modifier = Modifier.weight(1F)
                    )
                }
            }
        }
    }
}
