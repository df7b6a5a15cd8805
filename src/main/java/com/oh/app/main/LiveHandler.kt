package com.oh.app.main

// Made with the main screen for its side effects, which no line of the program tells: it does nothing.
class LiveHandler(activity: MainActivity)
