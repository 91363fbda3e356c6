// { "framework": "Vue" }
new Vue({
  el: '#root',
  render: function (h) {
    return h('div', [h('text', { staticStyle: { fontSize: '40px' } }, ['移动办公'])])
  }
})
