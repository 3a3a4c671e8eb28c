package com.dalbetia.smart_healthcare.ui.theme

import androidx.compose.ui.graphics.Color

// The hues the screens already draw with: blue buttons, red alarm, grey labels.
val baseColor = Color(0xFF519AC6)
val logoBgColor = Color(0xFF5DA8C6)
val bgColor = Color(0xFFF1F6F8)
val lineColor = Color(0xFF8C8C8C)
val textColor = Color(0xFF3C3C3C)
val warningColor = Color(0xFFD14343)
val changePositionColor = Color(0xFF6B6B6B)
