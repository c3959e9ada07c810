/*
 * Carries a scene code plus an optional type and id, which default to zero.
 */
package com.ixtanex.kangarooread.flutter.entity

class DataBean {
    var scene = 0
    var type = 0
    var id = 0

    constructor(scene: Int) : this(scene, 0, 0)
    constructor(scene: Int, type: Int, id: Int) {
        this.scene = scene
        this.type = type
        this.id = id
    }
}
