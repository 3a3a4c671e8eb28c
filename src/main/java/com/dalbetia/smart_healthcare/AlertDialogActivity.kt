/*
 * Shows one popup chosen by the integer "type" extra of the launching intent. The Bluetooth case
 * uses a Material AlertDialog whose handlers are passed in as objects. Codes 2 to 5 each fill
 * BaseDialog with a title, a message, an icon pair, a background color and their own code.
 * BaseDialog ignores outside taps and back presses, so its close icon calls close through
 * CloseDialogAction, which reports the code to App.instance.hideDialog and then finishes the
 * activity.
 */
package com.dalbetia.smart_healthcare

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.dalbetia.smart_healthcare.ui.theme.baseColor
import com.dalbetia.smart_healthcare.ui.theme.changePositionColor
import com.dalbetia.smart_healthcare.ui.theme.warningColor

/**
 * Hosts the popup content in Compose and passes itself to the button and click handler objects so
 * they can reach close or the activity.
 */
class AlertDialogActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing intent or extra gives 0, and 0 or any value outside 1..5 matches no branch
        // below, so the content stays empty.
        val type = intent?.getIntExtra("type", 0) ?: 0
        setContent {
            when (type) {
                // Only this branch uses a named constant; the others are literal codes that must
                // equal the type each popup function passes to BaseDialog, or close would report a
                // different code than the one that opened the popup.
                Define.POPUP_BLUETOOTH_OFF -> BluetoothOff()
                2 -> Warning()
                3 -> WarningClear()
                4 -> ChangePosition()
                5 -> LowBattery()
            }
        }
    }

    /**
     * hideDialog runs before finish, with the code the calling popup hard-codes; for example,
     * ChangePosition's close icon ends up here as close(4).
     */
    fun close(type: Int) {
        App.instance.hideDialog(type)
        finish()
    }

    @Composable
    fun BluetoothOff() {
        // The two buttons get handler objects built with this activity, while the dismiss handler
        // is a parameterless object; this dialog does not go through BaseDialog or
        // CloseDialogAction.
        AlertDialog(
            onDismissRequest = AlertDialogActivityBluetoothOffDismiss,
            confirmButton = {
                Button(
                    onClick = AlertDialogActivityBluetoothOffEnable(this@AlertDialogActivity)
                ) {
                    Text(text = "Yes", color = Color.White
                    )
                }
            },
            dismissButton = {
                Button(
                    onClick = AlertDialogActivityBluetoothOffClose(this@AlertDialogActivity)
                ) {
                    Text(text = "No", color = Color.White
                    )
                }
            },
            title = {
                Text(text = "Bluetooth")
            },
            text = {
                Text(text = "Ble disconnect.\nwant to connect?")
            }
        )
    }

    @Composable
    fun Warning() {
        // Code 2 with the warning color; the same code reaches close when the icon is tapped.
        BaseDialog(
            title = "경보",
            contents = "배변 센서에 이벤트가 발생 하였습니다.",
            icon = R.drawable.icon_alarm,
            closeIcon = R.drawable.icon_warning_popup_close,
            color = warningColor,
            type = 2
        )
    }

    @Composable
    fun WarningClear() {
        // Code 3 uses baseColor and its own close icon, while reusing the alarm icon from Warning.
        BaseDialog(
            title = "경보 해제",
            contents = "배변 센서에 이벤트가 해제 되었습니다.",
            icon = R.drawable.icon_alarm,
            closeIcon = R.drawable.icon_warnin_clear_popup_close,
            color = baseColor,
            type = 3
        )
    }

    @Composable
    fun ChangePosition() {
        // Code 4 is the only popup with a two-line message and its own left icon.
        BaseDialog(
            title = "체위 변경",
            contents = "2시간이 경과 했습니다.\n체위를 변경해 주세요",
            icon = R.drawable.icon_change_position,
            closeIcon = R.drawable.icon_change_position_popup_close,
            color = changePositionColor,
            type = 4
        )
    }

    @Composable
    fun LowBattery() {
        // Code 5 reuses Warning's icons and color, so only the text and code tell the two apart.
        BaseDialog(
            title = "배터리 경고",
            contents = "배터리를 교체해 주세요.",
            icon = R.drawable.icon_alarm,
            closeIcon = R.drawable.icon_warning_popup_close,
            color = warningColor,
            type = 5
        )
    }

    @Composable
    private fun BaseDialog(
        title: String,
        contents: String,
        icon: Int,
        closeIcon: Int,
        color: Color,
        type: Int
    ) {
        // BaseDialogDismiss does nothing, so back presses and taps outside leave the dialog shown;
        // the close icon is the control that ends it.
        Dialog(
            onDismissRequest = BaseDialogDismiss
        ) {
            Surface(color = color) {
                ConstraintLayout(
                    modifier = Modifier
                        .fillMaxWidth()
                ) {
                    val (iconLeft, iconRight, textTitle, textContent) = createRefs()
                    Image(
                        modifier = Modifier.constrainAs(iconLeft) {
                            // Linking to both parent edges with equal 10 dp margins centres the
                            // icon vertically in the row.
                            linkTo(
                                top = parent.top,
                                topMargin = 10.dp,
                                bottom = parent.bottom,
                                bottomMargin = 10.dp
                            )
                            start.linkTo(parent.start, 10.dp)
                        },
                        painter = painterResource(id = icon),
                        contentDescription = null
                    )
                    // Tapping the close icon dismisses this popup
                    Image(
                        modifier = Modifier
                            .constrainAs(iconRight) {
                                // Same vertical centring as the left icon, so both icons stay
                                // level however tall the text grows.
                                linkTo(
                                    top = parent.top,
                                    topMargin = 10.dp,
                                    bottom = parent.bottom,
                                    bottomMargin = 10.dp
                                )
                                end.linkTo(parent.end, 10.dp)
                            }
                            .clickable(onClick = CloseDialogAction(this@AlertDialogActivity, type)),
                        painter = painterResource(id = closeIcon),
                        contentDescription = null
                    )
                    Text(
                        modifier = Modifier.constrainAs(textTitle) {
                            linkTo(
                                top = parent.top,
                                topMargin = 10.dp,
                                bottom = textContent.top,
                                bottomMargin = 10.dp
                            )
                            // With fillToConstraints, the title spans the gap between the icons
                            // minus 10 dp on each side, and wrapContent height lets long text wrap
                            // onto more lines.
                            start.linkTo(iconLeft.end, 10.dp)
                            end.linkTo(iconRight.start, 10.dp)
                            height = Dimension.wrapContent
                            width = Dimension.fillToConstraints
                        },
                        text = title,
                        textAlign = TextAlign.Center,
                        color = Color.White,
                        fontSize = 16.sp
                    )
                    Text(
                        modifier = Modifier.constrainAs(textContent) {
                            linkTo(
                                top = textTitle.bottom,
                                topMargin = 10.dp,
                                bottom = parent.bottom,
                                bottomMargin = 10.dp
                            )
                            // These are the same horizontal bounds as the title, so both texts
                            // share one column and TextAlign.Center centres them in it.
                            start.linkTo(iconLeft.end, 10.dp)
                            end.linkTo(iconRight.start, 10.dp)
                            height = Dimension.wrapContent
                            width = Dimension.fillToConstraints
                        },
                        text = contents,
                        textAlign = TextAlign.Center,
                        color = Color.White,
                        fontSize = 15.sp
                    )
                    // The chain ties the title to both icons horizontally; the content text is not
                    // in it, but it follows the same start and end links.
                    createHorizontalChain(iconLeft, textTitle, iconRight)
                    // Chaining title and content stacks them as a pair centred vertically in the
                    // surface, with 10 dp margins between and around them.
                    createVerticalChain(textTitle, textContent)
                }
            }
        }
    }

}
