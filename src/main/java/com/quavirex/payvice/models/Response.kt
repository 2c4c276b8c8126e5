package com.quavirex.payvice.models

/** The other-bank account lookup result Desc wraps; nothing reads its fields. */
class Response
