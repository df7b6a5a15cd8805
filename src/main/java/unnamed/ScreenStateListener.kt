package unnamed

// Marks the screens shown over the lock screen or out of the app (promotion, battery and lock screens).
interface ScreenStateListener
