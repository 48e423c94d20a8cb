/*
 * Event carrying one flag, false until set inside the class.
 */
package app.volume

class FlagEvent protected constructor() : Event() {
    var enabled: Boolean = false
        private set
}
