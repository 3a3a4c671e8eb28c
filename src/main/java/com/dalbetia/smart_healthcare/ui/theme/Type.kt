/*
 * Builds the nanumSquare family from four bundled font files, one per weight, and maps four
 * Material text roles onto it.
 */
package com.dalbetia.smart_healthcare.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.dalbetia.smart_healthcare.R

/**
 * Each Font ties one resource to one weight, and Compose picks the face that matches the weight a
 * TextStyle asks for.
 */
val nanumSquare = FontFamily(
    Font(R.font.nanum_square_l, FontWeight.Light),
    Font(R.font.nanum_square_r, FontWeight.Normal),
    Font(R.font.nanum_square_b, FontWeight.Bold),
    Font(R.font.nanum_square_eb, FontWeight.ExtraBold)
)

/**
 * Only these four roles use nanumSquare; other Typography roles keep Material's defaults. Dialog
 * draws its title and buttons with titleLarge and its body with titleMedium.
 */
val typography = Typography(
    displayLarge = TextStyle(fontFamily = nanumSquare, fontWeight = FontWeight.Bold),
    titleLarge = TextStyle(fontFamily = nanumSquare, fontWeight = FontWeight.ExtraBold),
    titleMedium = TextStyle(fontFamily = nanumSquare, fontWeight = FontWeight.Bold),
    labelLarge = TextStyle(fontFamily = nanumSquare, fontWeight = FontWeight.Normal)
)
