/*
 * Models an autocomplete search response as categories that hold options, each option linked to
 * zero or more category suggestions. allOptions flattens the options across categories.
 * suggestionTexts expands each option into one SuggestionText per linked category, or one bare
 * text when it has none. categoryText turns a text's category into a display suffix, and every
 * getter rebuilds its result on each read.
 */
package au.com.weltetro.android.models.search

import au.com.weltetro.android.models.APIResponse

class SearchAutoCompleteResponse : APIResponse() {
    var categories: Array<Category> = emptyArray()

    /**
     * Joins options in category order, so two and three options give five, and no categories
     * give none.
     */
    val allOptions: Array<Option>
        get() = categories.map { it.options }
                .fold(arrayOf()) { a, b -> a + b }

    /**
     * Keeps allOptions order, so an option with two linked categories yields two texts and a bare
     * option yields one.
     */
    val suggestionTexts: Array<SuggestionText>
        get() = allOptions
                .flatMap { it.suggestionTexts.asList() }
                .toTypedArray()

    class Category {
        var title = ""
        var options = arrayOf<Option>()
    }

    class Option {
        var title = ""
        var categories = arrayOf<CategorySuggestion>()

        val suggestionTexts: Array<SuggestionText>
            get() {
                val texts = arrayListOf<SuggestionText>()

                //if categories is empty, this just a top level option that is not associated with any category.
                if (categories.isNotEmpty())
                    for (cat in categories) {
                        val text = SuggestionText()
                        text.title = title
                        text.categoryId = cat.id
                        text.categoryName = cat.name
                        texts.add(text)
                    }
                else {
                    // A bare option gets one text with blank category fields, which makes its
                    // categoryText empty.
                    val text = SuggestionText()
                    text.title = title
                    texts.add(text)

                }
                return texts.toTypedArray()
            }
    }

    class CategorySuggestion {
        var id = ""
        var name = ""
    }

    class SuggestionText {
        var title = ""
        var categoryId = ""
        var categoryName = ""
        val categoryText: String
            get() = if (categoryId.isNotBlank()) {
                " in $categoryName"
            } else {
                ""
            }
    }

}
