/*
 * Event carrying an integer range, both bounds zero until set internally.
 */
package app.volume

class ValuesEvent protected constructor() : Event() {
    var rangeStart: Int = 0
        private set
    var rangeEnd: Int = 0
        private set
}
