package com.quavirex.payvice.models

/** The history screens keep a field of this type and never fill it. */
class HistoryParam
