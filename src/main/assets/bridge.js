// Shared by the app's pages: the bridge call, time text, and what native code calls on a page.
// The app calls getCurrentView() (history, back) on Back and $store.dispatch on a terminal switch;
// a page that has sections defines show(id), one that follows the tracker defines loadTracker().
var view = {history: ['main'], back: function () {
  if (view.history.length > 1) {
    view.history.pop();
    if (window.show) show(view.history[view.history.length - 1]);
  }
}};
window.CHInstance = {f7: {getCurrentView: function () { return view; }},
  $store: {dispatch: function (action) { if (action === 'fetchCurrentTrackerId' && window.loadTracker) loadTracker(); }}};

function call(plugin, method, params, done) {
  window.APPBridges[plugin]({method: method, params: params || {}}, function (err, value) {
    document.getElementById('status').textContent = err ? ((value && value.msg) || String(value)) : '';
    if (!err && done) done(value);
  });
}
function time(seconds) { return new Date(seconds * 1000).toLocaleString(); }
