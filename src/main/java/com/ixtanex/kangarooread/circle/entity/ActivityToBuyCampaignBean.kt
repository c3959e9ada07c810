/*
 * Holds the pay amount, text, image and rule content for a campaign purchase.
 */
package com.ixtanex.kangarooread.circle.entity

class ActivityToBuyCampaignBean {
  var payAmount = 0f
  var desc = ""
  var image = ""
  var title = ""
  var ruleContent = ""
}
