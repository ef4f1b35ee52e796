package com.callavia.android.models.eedition

// Parsed as part of PageDetail; nothing reads its content.
class Segment
